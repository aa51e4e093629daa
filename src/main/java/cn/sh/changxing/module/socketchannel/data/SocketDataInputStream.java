package cn.sh.changxing.module.socketchannel.data;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads socket data fields through a receive buffer and keeps the bytes read since the last
 * {@link #refresh()}, so a message can check its checksum against all it has read.
 */
public class SocketDataInputStream {

	protected final InputStream inputStream;
	protected final byte[] buffer;
	protected final ByteArrayOutputStream history = new ByteArrayOutputStream();
	protected int position;
	protected int limit;


	public SocketDataInputStream(final InputStream inputStream, final byte[] buffer) {
		super();
		this.inputStream = inputStream;
		this.buffer = buffer;
	}


	public <D extends SocketData<?>> D readSocketData(final D socketData) throws IOException {
		socketData.read(this);
		return socketData;
	}

	/**
	 * Blocks until the given number of bytes is read; the end of the stream throws EOFException.
	 */
	public ByteBuffer readBytes(final int length) throws IOException {
		final byte[] bytes = new byte[length];
		int offset = 0;
		while (offset < length) {
			// The buffer is refilled only when it is empty, so one refill can serve several
			// fields.
			if (this.position == this.limit) {
				final int count = this.inputStream.read(this.buffer);
				if (count < 0) {
					throw new EOFException();
				}
				this.position = 0;
				this.limit = count;
			}
			// Example: 5 bytes wanted with 3 left in the buffer copies 3, refills, then copies 2.
			final int count = Math.min(length - offset, this.limit - this.position);
			System.arraycopy(this.buffer, this.position, bytes, offset, count);
			this.position += count;
			offset += count;
		}
		// Only complete fields reach the history; an EOF inside a field leaves its bytes out.
		this.history.write(bytes, 0, length);
		// The returned buffer is little-endian, matching the way fields are written.
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/**
	 * The bytes read since the last refresh.
	 */
	public byte[] history() {
		return this.history.toByteArray();
	}

	public void refresh() {
		// Called at the start of each message so its checksum covers only that message.
		this.history.reset();
	}

}
