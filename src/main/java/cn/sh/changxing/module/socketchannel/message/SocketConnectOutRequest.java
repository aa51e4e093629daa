/*
 * Outgoing connect request at NORMAL priority carrying an id, a token and a device string;
 * SocketRequest wraps this body with the header, length and checksum.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketASCIIStringData;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;
import cn.sh.changxing.module.socketchannel.data.SocketHexStringData;
import cn.sh.changxing.module.socketchannel.data.SocketLongData;

public class SocketConnectOutRequest extends SocketOutRequest {

	protected final Long id;
	protected final String token;
	protected final String device;


	public SocketConnectOutRequest(final Long id, final String token, final String device) {
		super(SocketRequest.RequestType.CONNECT_OUT, SocketRequest.Priority.NORMAL);
		this.id = id;
		this.token = token;
		this.device = device;
	}


	public Long getId() {
		return this.id;
	}

	public String getToken() {
		return this.token;
	}

	public String getDevice() {
		return this.device;
	}


	@Override
	protected SocketDataList getSocketBodyData() {
		// Fields follow the parent's empty body, so the wire order is id as long data, token as
		// hex-string data, then device as ASCII data.
		final SocketDataList list = super.getSocketBodyData();
		list.add(new SocketLongData(this.id));
		list.add(new SocketHexStringData(this.token));
		list.add(new SocketASCIIStringData(this.device));
		return list;
	}

}
