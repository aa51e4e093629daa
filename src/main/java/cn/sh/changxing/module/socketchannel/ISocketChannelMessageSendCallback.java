/*
 * Reports how one send ended: result code, exception, timeout or cancellation.
 */
package cn.sh.changxing.module.socketchannel;

public interface ISocketChannelMessageSendCallback {
	void onDone(SocketChannelResultCode resultCode);

	void onException(Exception e);

	void onTimeOut();

	void onCancelled();
}
