/*
 * Base for requests received from the peer; they are only parsed, so building an outgoing body
 * throws.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketDataList;

public class SocketInRequest extends SocketRequest {

	protected SocketInRequest(final SocketMessage socketMessage) {
		super(socketMessage);
	}


	@Override
	protected final SocketDataList getSocketBodyData() {
		throw new UnsupportedOperationException();
	}

}
