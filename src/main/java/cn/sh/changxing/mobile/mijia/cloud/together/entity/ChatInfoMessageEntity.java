package cn.sh.changxing.mobile.mijia.cloud.together.entity;

import cn.sh.changxing.mobile.mijia.entity.comm.Location;

/**
 * Chat message as pushed over the socket channel and parsed with Gson; the promoter is
 * "userId" for a private message and "userId(groupId)" for a group message.
 */
public class ChatInfoMessageEntity {

	/**
	 * Either "userId" for a private message or "userId(groupId)" for a group message; cut at the
	 * parenthesis before using it as a user id.
	 */
	private String promoter; // 发送者
	/**
	 * Kept as a string; compare with ChatInfoType values as strings.
	 */
	private String msgType; // 消息类型，ChatInfoType的值
	private String msgContent; // 消息内容
	/**
	 * Meaningful only for location messages; null when the JSON carries no location.
	 */
	private Location location; // 位置消息的位置
	private String time; // 发送时间

	public String getPromoter() {
		return promoter;
	}

	public void setPromoter(String promoter) {
		this.promoter = promoter;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
