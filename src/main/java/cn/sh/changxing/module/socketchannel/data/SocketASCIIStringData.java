package cn.sh.changxing.module.socketchannel.data;

import java.nio.charset.Charset;

/**
 * A string sent as its US-ASCII bytes, with no length of its own.
 */
public class SocketASCIIStringData extends SocketCharsetStringData {

	/**
	 * Characters outside ASCII are encoded as '?'.
	 */
	protected static final Charset ASCII = Charset.forName("US-ASCII");


	public SocketASCIIStringData(final String value) {
		super(ASCII, value);
	}

	/**
	 * For reading a string of the given number of bytes.
	 */
	public SocketASCIIStringData(final int length) {
		super(ASCII, length);
	}

}
