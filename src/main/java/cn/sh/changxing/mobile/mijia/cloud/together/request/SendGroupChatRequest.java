package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;

/**
 * Request body for one message to a group.
 */
public class SendGroupChatRequest {

	private String groupId; // 群组ID
	/**
	 * The same ChatInfo shape as a private message; only the target id field differs.
	 */
	private ChatInfo chatInfo; // 消息

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public ChatInfo getChatInfo() {
		return chatInfo;
	}

	public void setChatInfo(ChatInfo chatInfo) {
		this.chatInfo = chatInfo;
	}
}
