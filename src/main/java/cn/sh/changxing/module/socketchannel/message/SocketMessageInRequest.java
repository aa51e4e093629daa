/*
 * Incoming message request whose body is kept as raw bytes and decoded only when getMessage names
 * a charset.
 */
package cn.sh.changxing.module.socketchannel.message;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class SocketMessageInRequest extends SocketInRequest {

	protected byte[] message;


	protected SocketMessageInRequest(final SocketMessage socketMessage) {
		super(socketMessage);
	}


	public String getMessage(final String charsetName) {
		try {
			return new String(this.message, charsetName);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}


	@Override
	protected void setSocketBodyData(final ByteBuffer data) {
		// Copies only the span from position to limit of the backing array, not the whole buffer.
		this.message = Arrays.copyOfRange(data.array(), data.position(), data.limit());
	}

}
