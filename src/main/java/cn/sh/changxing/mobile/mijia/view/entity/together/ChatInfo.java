package cn.sh.changxing.mobile.mijia.view.entity.together;

/**
 * One chat message as it is sent: kind, content and time.
 */
public class ChatInfo {

	/**
	 * All three fields are plain strings that start null. chatType is not checked against
	 * ChatInfoType anywhere here.
	 */
	private String chatType; // 消息类型，ChatInfoType的值
	private String chatContent; // 消息内容
	private String chatTime; // 消息时间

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
}
