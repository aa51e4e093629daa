/*
 * Outgoing text message at NORMAL priority whose body is the string encoded in the given charset.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.data.SocketCharsetStringData;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;

import java.nio.charset.Charset;

public class SocketMessageOutRequest extends SocketOutRequest {

	protected final Charset charset;
	protected final String message;


	public SocketMessageOutRequest(final Charset charset, final String message) {
		this(charset, message, false);
	}

	/**
	 * noResponse selects MESSAGE_OUT_NO_RESPONSE (0x0D) instead of MESSAGE_OUT (0x0E); the
	 * two-argument constructor passes false, so it expects a response.
	 */
	public SocketMessageOutRequest(final Charset charset, final String message, final boolean noResponse) {
		super(noResponse ? SocketRequest.RequestType.MESSAGE_OUT_NO_RESPONSE : SocketRequest.RequestType.MESSAGE_OUT,
				SocketRequest.Priority.NORMAL);
		this.charset = charset;
		this.message = message;
	}


	public String getMessage() {
		return this.message;
	}


	@Override
	protected SocketDataList getSocketBodyData() {
		final SocketDataList list = super.getSocketBodyData();
		// This single field is the entire body.
		list.add(new SocketCharsetStringData(this.charset, this.message));
		return list;
	}

}
