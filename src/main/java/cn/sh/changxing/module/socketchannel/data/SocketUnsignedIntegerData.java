/*
 * Four-byte little-endian field held as a long from 0 to 4294967295; the no-argument constructor
 * is for reading.
 */
package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Four bytes, read as 0 to 4294967295.
 */
public class SocketUnsignedIntegerData extends SocketData<Long> {

	public SocketUnsignedIntegerData() {
		super();
	}

	public SocketUnsignedIntegerData(final long value) {
		// For example, -1 is stored as 4294967295.
		super(value & 0xFFFFFFFFL);
	}


	@Override
	public ByteBuffer getBytes() {
		return allocate(4).putInt(this.value.intValue());
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		// The mask undoes sign extension, so the bytes FF FF FF FF read back as 4294967295.
		this.value = dataInputStream.readBytes(4).getInt() & 0xFFFFFFFFL;
	}

}
