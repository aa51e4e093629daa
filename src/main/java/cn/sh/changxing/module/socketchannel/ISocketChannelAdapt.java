/*
 * Contract for a channel that hands incoming text to a registered callback and sends text,
 * reporting each send's outcome to a per-call callback.
 */
package cn.sh.changxing.module.socketchannel;

public interface ISocketChannelAdapt {

	/**
	 * 设置消息接收的回调
	 * 
	 * @param callback
	 */
	void setSocketMessageReceiveCallback(
			ISocketChannelMessageReceiveCallback callback);

	/**
	 * 发消息
	 * 
	 * @param message
	 */
	void sendMessage(String message, ISocketChannelMessageSendCallback callback);
}
