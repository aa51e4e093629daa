/*
 * Eight-byte signed long field, little-endian in both directions; the no-argument constructor is
 * for reading and the other for writing.
 */
package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Eight bytes, a signed long.
 */
public class SocketLongData extends SocketData<Long> {

	public SocketLongData() {
		super();
	}

	public SocketLongData(final Long value) {
		super(value);
	}


	@Override
	public ByteBuffer getBytes() {
		return allocate(8).putLong(this.value);
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		this.value = dataInputStream.readBytes(8).getLong();
	}

}
