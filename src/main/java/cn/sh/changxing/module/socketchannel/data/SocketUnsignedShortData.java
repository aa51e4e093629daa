package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Two bytes, read as 0 to 65535.
 */
public class SocketUnsignedShortData extends SocketData<Integer> {

	/**
	 * Takes the value from the first two bytes at the buffer's position, leaving the buffer as it is.
	 */
	public SocketUnsignedShortData(final ByteBuffer byteBuffer) {
		// duplicate() leaves the caller's position and byte order untouched; the two bytes are
		// read low byte first.
		super(byteBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).getShort() & 0xFFFF);
	}


	@Override
	public ByteBuffer getBytes() {
		return allocate(2).putShort(this.value.shortValue());
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		// The mask gives 0 to 65535, so bytes FF FF read as 65535.
		this.value = dataInputStream.readBytes(2).getShort() & 0xFFFF;
	}

}
