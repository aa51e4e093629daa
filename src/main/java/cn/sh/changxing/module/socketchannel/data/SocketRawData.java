/*
 * Field of a fixed number of bytes whose value is the buffer read from the stream. It has only a
 * reading constructor, so getBytes works only after read has set the value.
 */
package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A given number of bytes, taken as they are.
 */
public class SocketRawData extends SocketData<ByteBuffer> {

	protected final int length;


	public SocketRawData(final int length) {
		super();
		this.length = length;
	}


	@Override
	public ByteBuffer getBytes() {
		// The whole backing array is wrapped, whatever the buffer's position is.
		return ByteBuffer.wrap(this.value.array());
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		this.value = dataInputStream.readBytes(this.length);
	}

}
