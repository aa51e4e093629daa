package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * A string sent as its bytes in the given charset, with no length of its own.
 */
public class SocketCharsetStringData extends SocketData<String> {

	protected final Charset charset;
	protected final int length;


	public SocketCharsetStringData(final Charset charset, final String value) {
		super(value);
		this.charset = charset;
		// The length is in bytes, not characters; "abc" in US-ASCII is 3.
		this.length = value.getBytes(charset).length;
	}

	/**
	 * For reading a string of the given number of bytes.
	 */
	public SocketCharsetStringData(final Charset charset, final int length) {
		super();
		this.charset = charset;
		this.length = length;
	}


	@Override
	public ByteBuffer getBytes() {
		// A new array is built on every call; a field made for reading has no value until read.
		return ByteBuffer.wrap(this.value.getBytes(this.charset));
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		// Exactly length bytes are consumed, whatever the charset.
		this.value = new String(dataInputStream.readBytes(this.length).array(), this.charset);
	}

}
