/*
 * Incoming alive check, built reflectively by SocketMessage.read from a parsed header.
 */
package cn.sh.changxing.module.socketchannel.message;

public class SocketAliveInCheck extends SocketAliveCheck {

	protected SocketAliveInCheck(final SocketMessage socketMessage) {
		super(socketMessage);
	}

}
