/*
 * Base for responses received from the peer and built from a parsed header; building an outgoing
 * body throws.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketDataList;

public class SocketOutResponse extends SocketResponse {

	protected SocketOutResponse(final SocketMessage socketMessage) {
		super(socketMessage);
	}


	@Override
	protected final SocketDataList getSocketBodyData() {
		throw new UnsupportedOperationException();
	}

}
