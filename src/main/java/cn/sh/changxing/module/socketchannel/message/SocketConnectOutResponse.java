/*
 * Reply to a connect request, created from an already parsed message header.
 */
package cn.sh.changxing.module.socketchannel.message;

public class SocketConnectOutResponse extends SocketOutResponse {

	protected SocketConnectOutResponse(final SocketMessage socketMessage) {
		super(socketMessage);
	}

}
