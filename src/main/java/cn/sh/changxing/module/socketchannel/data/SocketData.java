package cn.sh.changxing.module.socketchannel.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One field of a socket frame: it gives its bytes for writing and reads the same number of bytes
 * back from a {@link SocketDataInputStream}. Multi-byte values are little-endian, so a code written
 * as an unsigned integer reads back as the unsigned short of its low two bytes.
 */
public abstract class SocketData<T> {

	/**
	 * Null for fields made for reading until read has run.
	 */
	protected T value;


	protected SocketData() {
		super();
	}

	protected SocketData(final T value) {
		super();
		this.value = value;
	}


	public T getValue() {
		return this.value;
	}

	/**
	 * The field's bytes, in a buffer whose array holds exactly them.
	 */
	public abstract ByteBuffer getBytes();

	/**
	 * Reads the field's bytes from the stream and takes the value from them.
	 */
	protected abstract void read(final SocketDataInputStream dataInputStream) throws IOException;


	/**
	 * Fields built with ByteBuffer.wrap are big-endian by default; this matters only for
	 * multi-byte puts and gets.
	 */
	protected static ByteBuffer allocate(final int length) {
		return ByteBuffer.allocate(length).order(ByteOrder.LITTLE_ENDIAN);
	}

}
