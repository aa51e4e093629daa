package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A field that always holds the same value, such as a frame mark; reading other bytes than it
 * writes throws IOException.
 */
public class SocketConstantData<T> extends SocketData<T> {

	protected final SocketData<T> socketData;


	public SocketConstantData(final SocketData<T> socketData) {
		// The value is taken from the wrapped field once, at construction.
		super(socketData.getValue());
		this.socketData = socketData;
	}


	@Override
	public ByteBuffer getBytes() {
		return this.socketData.getBytes();
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		// The bytes are consumed and stay in the read history even when they do not match.
		final byte[] expected = this.getBytes().array();
		if (!Arrays.equals(expected, dataInputStream.readBytes(expected.length).array())) {
			throw new IOException("unexpected constant data");
		}
	}

}
