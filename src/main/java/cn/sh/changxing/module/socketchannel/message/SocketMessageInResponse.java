/*
 * Response to an incoming message request, carrying the given type, serial and result code.
 */
package cn.sh.changxing.module.socketchannel.message;

public class SocketMessageInResponse extends SocketInResponse {

	public SocketMessageInResponse(final ResponseType responseType, final int serial, final SocketResponse.Code code) {
		super(responseType, serial, code);
	}

}
