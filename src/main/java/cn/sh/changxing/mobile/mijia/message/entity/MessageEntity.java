/*
 * Describes one entry in a message list, identified by threadId and tagged with a MessageCategory.
 * It holds display text (type, post time and content) and a message count, and for chats it also
 * holds the promoter UserInfo, a group flag and group details. Four constructors fill
 * progressively more of these fields. Equality depends only on threadId, so two entries with the
 * same non-empty thread id compare equal however their other fields differ.
 */
package cn.sh.changxing.mobile.mijia.message.entity;

import cn.sh.changxing.mobile.mijia.cloud.together.entity.UserInfo;
import cn.sh.changxing.mobile.mijia.db.adapter.selfdriving.entity.GroupInfoDetail;
import cn.sh.changxing.mobile.mijia.utils.FileUtils;

import java.io.Serializable;

public class MessageEntity implements Serializable {

	/**
	 * A fixed serialVersionUID lets compatible class changes still read earlier serialized
	 * instances; changing the value makes those instances fail to deserialize.
	 */
	private static final long serialVersionUID = -2520559179069221003L;

	private String threadId;

	private String mType;// 消息首位 如：告警信息、系统信息
	private String mPostTime;// 消息发送时间
	private String mMessageContent;// 消息内容描述
	private int mCount;// 消息的数目
	private MessageCategory mCategory;// 消息标示，用于区分车辆消息，系统消息，聊天消息
	private boolean onClicView;// 用来表示创建子Tab标签是否支持点击事件跳转

	/**
	 * Serialization succeeds only if the UserInfo and GroupInfoDetail objects held here are
	 * themselves Serializable or null, because both fields are non-transient.
	 */
	private UserInfo promoter;
	private boolean isGroupChat;
	private GroupInfoDetail groupInfoDetail;

	/**
	 * This chat-style constructor leaves mType, mPostTime, mMessageContent and mCategory null,
	 * mCount at 0 and onClicView false.
	 */
	public MessageEntity(String threadId,
			UserInfo promoter, GroupInfoDetail groupInfo, boolean isGroup) {
		this.threadId = threadId;
		this.promoter = promoter;
		this.groupInfoDetail = groupInfo;
		this.isGroupChat = isGroup;
	}

	/**
	 * The commondType argument is stored in mCategory. The promoter and groupInfoDetail fields
	 * stay null and isGroupChat stays false.
	 */
	public MessageEntity(String threadId, MessageCategory commondType,
			String type, String postTime, String messageContent, int count,
			boolean onClicView) {
		super();
		this.threadId = threadId;
		this.mType = type;
		this.mPostTime = postTime;
		this.mMessageContent = messageContent;
		this.mCount = count;
		this.mCategory = commondType;
		this.onClicView = onClicView;
	}

	/**
	 * This form adds the promoter and the group flag, but groupInfoDetail stays null.
	 */
	public MessageEntity(String threadId, MessageCategory commondType,
			String type, String postTime, String messageContent, int count,
			boolean onClicView, UserInfo promoter, boolean isGroupChat) {
		super();
		this.threadId = threadId;
		this.mType = type;
		this.mPostTime = postTime;
		this.mMessageContent = messageContent;
		this.mCount = count;
		this.mCategory = commondType;
		this.onClicView = onClicView;
		this.promoter = promoter;
		this.isGroupChat = isGroupChat;
	}

	public MessageEntity(String threadId, MessageCategory commondType,
			String type, String postTime, String messageContent, int count,
			boolean onClicView, UserInfo promoter, boolean isGroupChat,
			GroupInfoDetail groupInfoDetail) {
		super();
		this.threadId = threadId;
		this.mType = type;
		this.mPostTime = postTime;
		this.mMessageContent = messageContent;
		this.mCount = count;
		this.mCategory = commondType;
		this.onClicView = onClicView;
		this.promoter = promoter;
		this.isGroupChat = isGroupChat;
		this.groupInfoDetail = groupInfoDetail;
	}

	public String getThreadId() {
		return threadId;
	}

	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}

	/**
	 * mType, mPostTime and mMessageContent have getters but no setters, so they keep the values
	 * the constructor gave them.
	 */
	public String getType() {
		return mType;
	}

	public String getPostTime() {
		return mPostTime;
	}

	public String getMessageContent() {
		return mMessageContent;
	}

	public int getCount() {
		return mCount;
	}

	public void setCount(int count) {
		mCount = count;
	}

	/**
	 * Returns the MessageCategory stored in mCategory, not an int code.
	 */
	public MessageCategory getCommondType() {
		return mCategory;
	}

	public void setCommondType(MessageCategory commondType) {
		this.mCategory = commondType;
	}

	public boolean isOnClicView() {
		return onClicView;
	}

	public void setOnClicView(boolean onClicView) {
		this.onClicView = onClicView;
	}

	public boolean isGroupChat() {
		return isGroupChat;
	}

	public void setGroupChat(boolean isGroupChat) {
		this.isGroupChat = isGroupChat;
	}

	public UserInfo getPromoter() {
		return promoter;
	}

	public void setPromoter(UserInfo promoter) {
		this.promoter = promoter;
	}

	public GroupInfoDetail getGroupInfoDetail() {
		return groupInfoDetail;
	}

	public void setGroupInfoDetail(GroupInfoDetail groupInfoDetail) {
		this.groupInfoDetail = groupInfoDetail;
	}

	/**
	 * For example, two entries whose threadId is "a" are equal even when their counts and
	 * categories differ. If this entry's threadId is reported empty by FileUtils.isTextEmpty, the
	 * result stays false for any argument. A non-MessageEntity argument, including null, also
	 * gives false.
	 */
	@Override
	public boolean equals(Object o) {

		boolean result = false;

		if (o instanceof MessageEntity) {

			MessageEntity another = (MessageEntity) o;

			// The emptiness check runs before threadId.equals is called. A null another.threadId
			// makes String.equals return false.
			if (!FileUtils.isTextEmpty(threadId)
					&& (threadId.equals(another.threadId))) {
				result = true;
			}
		}

		return result;
	}

}
