/*
 * One-byte field held as a short from 0 to 255; the no-argument constructor is for reading.
 */
package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One byte, read as 0 to 255.
 */
public class SocketUnsignedByteData extends SocketData<Short> {

	public SocketUnsignedByteData() {
		super();
	}

	public SocketUnsignedByteData(final short value) {
		// Only the low 8 bits are kept; for example, 300 is stored as 44.
		super((short) (value & 0xFF));
	}


	@Override
	public ByteBuffer getBytes() {
		return ByteBuffer.wrap(new byte[]{this.value.byteValue()});
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		// The mask turns the byte 0xFF into 255 rather than -1.
		this.value = (short) (dataInputStream.readBytes(1).get() & 0xFF);
	}

}
