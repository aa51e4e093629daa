/*
 * Base for requests this side sends, serialised by SocketRequest.getSocketData; both parsing hooks
 * are final and throw, so these requests are never read from the stream.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SocketOutRequest extends SocketRequest {

	protected SocketOutRequest(final RequestType requestType, final Priority priority) {
		super(requestType, priority);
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
