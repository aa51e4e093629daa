/*
 * Receives each incoming channel message as one string.
 */
package cn.sh.changxing.module.socketchannel;

public interface ISocketChannelMessageReceiveCallback {
	void onMessage(String result);
}
