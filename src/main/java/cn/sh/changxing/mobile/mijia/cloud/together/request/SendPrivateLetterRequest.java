package cn.sh.changxing.mobile.mijia.cloud.together.request;

import cn.sh.changxing.mobile.mijia.view.entity.together.ChatInfo;

/**
 * Request body for one private message to a user.
 */
public class SendPrivateLetterRequest {

	/**
	 * The receiver's id. The sender is not part of this body.
	 */
	private String userId; // 接收者ID
	private ChatInfo chatInfo; // 消息

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ChatInfo getChatInfo() {
		return chatInfo;
	}

	public void setChatInfo(ChatInfo chatInfo) {
		this.chatInfo = chatInfo;
	}
}
