/*
 * Base for responses built locally from a response type, an explicit serial and a code; both
 * parsing hooks are final and throw, so these can only be written, never read from the stream.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SocketInResponse extends SocketResponse {

	protected SocketInResponse(final ResponseType responseType, final int serial, final Code code) {
		super(responseType, serial, code);
	}


	@Override
	protected final boolean setSocketDataInputStream(final SocketDataInputStream dataInputStream) throws IOException {
		throw new UnsupportedOperationException();
	}

	@Override
	protected final void setSocketBodyData(final ByteBuffer data) {
		throw new UnsupportedOperationException();
	}

}
