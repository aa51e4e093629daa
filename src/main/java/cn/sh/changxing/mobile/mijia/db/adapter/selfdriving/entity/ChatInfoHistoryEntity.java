package cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity;

import cn.sh.changxing.mobile.mijia.view.entity.together.DispatcherType;

/**
 * Row of the chat history table: one message of a private or group thread, or a time stamp
 * row (sender "TIME_STAMP"). The flags are kept as the string codes of their enums. The SQL
 * layer fills it by field name through the setters.
 */
public class ChatInfoHistoryEntity {

	private String threadId; // 会话ID（用户ID或群组ID）
	private String dispatcherType; // 收发类型，DispatcherType的值
	private String readFlag; // 阅读标志，ChatInfoReadFlag的值
	private String seen; // 查看标志，SeenFlag的值
	/**
	 * Also holds the marker of time stamp rows, so a sender test alone cannot tell a real user.
	 */
	private String sender; // 发送者
	private String sendStatus; // 发送状态，SendStatus的值
	private String chatType; // 消息类型，ChatInfoType的值
	private String chatContent; // 消息内容
	/**
	 * Kept as the stored text; this entity neither parses nor orders times.
	 */
	private String chatTime; // 消息时间
	private String data; // 附加数据（分享的路线、POI）
	/**
	 * An int, unlike the other flags, which are string codes: 0 is private, 1 is group.
	 */
	private int isGroup; // 0：私聊，1：群聊

	/**
	 * True for a message this user sent, false for one received.
	 */
	public boolean isSendType() {
		// The row stores the flag as text, so the enum value is compared in string form; a null
		// dispatcherType yields false.
		return String.valueOf(DispatcherType.DISPATHER_TYPE_SEND.value()).equals(dispatcherType);
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	public String getDispatcherType() {
		return dispatcherType;
	}

	public void setDispatcherType(String dispatcherType) {
		this.dispatcherType = dispatcherType;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getSeen() {
		return seen;
	}

	public void setSeen(String seen) {
		this.seen = seen;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(String sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getChatType() {
		return chatType;
	}

	public void setChatType(String chatType) {
		this.chatType = chatType;
	}

	public String getChatContent() {
		return chatContent;
	}

	public void setChatContent(String chatContent) {
		this.chatContent = chatContent;
	}

	public String getChatTime() {
		return chatTime;
	}

	public void setChatTime(String chatTime) {
		this.chatTime = chatTime;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getIsGroup() {
		return isGroup;
	}

	public void setIsGroup(int isGroup) {
		this.isGroup = isGroup;
	}
}
