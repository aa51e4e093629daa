package cn.sh.changxing.module.socketchannel.data;

import cn.sh.changxing.module.socketchannel.util.Strings;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * A hex string sent as its bytes, two digits to a byte; it reads back in lower case.
 */
public class SocketHexStringData extends SocketData<String> {

	protected final int length;


	public SocketHexStringData(final String value) {
		super(value);
		// Two digits make one byte; with an odd length the last digit is dropped, so "0a1B" gives
		// 2 bytes.
		this.length = value.length() / 2;
	}

	/**
	 * For reading a string of the given number of bytes.
	 */
	public SocketHexStringData(final int length) {
		super();
		this.length = length;
	}


	@Override
	public ByteBuffer getBytes() {
		final byte[] bytes = new byte[this.length];
		for (int i = 0; i < bytes.length; i++) {
			// A pair that is not hex throws NumberFormatException.
			bytes[i] = (byte) Integer.parseInt(this.value.substring(i * 2, i * 2 + 2), 16);
		}
		return ByteBuffer.wrap(bytes);
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		this.value = Strings.convertBytesToHexString(dataInputStream.readBytes(this.length));
	}

}
