/*
 * Reply to an outgoing message request, created from an already parsed message header.
 */
package cn.sh.changxing.module.socketchannel.message;

public class SocketMessageOutResponse extends SocketOutResponse {

	protected SocketMessageOutResponse(final SocketMessage socketMessage) {
		super(socketMessage);
	}

}
