/*
 * Request frame: after the marks and type come a priority byte, a serial, the body length, the
 * body and a CRC16-CCITT checksum. getSocketData builds this frame around whatever
 * getSocketBodyData returns, storing the length and checksum as it goes. setSocketDataInputStream
 * reads the same layout back and passes the body to setSocketBodyData. RequestType ties type bytes
 * to the classes read() builds.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.code.CRC16CCITT;
import cn.sh.changxing.module.socketchannel.data.SocketCheckSumData;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;
import cn.sh.changxing.module.socketchannel.data.SocketRawData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedByteData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedIntegerData;

import java.io.IOException;
import java.nio.ByteBuffer;

public class SocketRequest extends SocketMessage {

	public static enum RequestType implements SocketMessage.Type {

		/**
		 * Types without a class cannot be built by read(). The boolean marks the requests that
		 * expect no response, here 0x0D and 0x12.
		 */
		CONNECT_OUT((byte) 0x0B),

		MESSAGE_OUT_NO_RESPONSE((byte) 0x0D, true),
		MESSAGE_OUT((byte) 0x0E),

		MESSAGE_IN_NO_RESPONSE((byte) 0x12, SocketMessageInRequest.class, true),
		MESSAGE_IN((byte) 0x13, SocketMessageInRequest.class);


		private final byte value;
		private final Class<?> clazz;
		private final boolean isNoResponse;


		private RequestType(final byte value) {
			this(value, null, false);
		}

		private RequestType(final byte value, final Class<?> clazz) {
			this(value, clazz, false);
		}

		private RequestType(final byte value, final boolean isNoResponse) {
			this(value, null, isNoResponse);
		}

		private RequestType(final byte value, final Class<?> clazz, final boolean isNoResponse) {
			this.value = value;
			this.clazz = clazz;
			this.isNoResponse = isNoResponse;
		}

		@Override
		public byte getValue() {
			return this.value;
		}

		@Override
		public Class<?> getClazz() {
			return this.clazz;
		}

		public boolean isNoResponse() {
			return this.isNoResponse;
		}


		public static RequestType findByValue(final byte value) {
			for (final RequestType type : RequestType.values()) {
				if (value == type.value) {
					return type;
				}
			}
			return null;
		}

	}


	public static enum Priority {

		/**
		 * The only priority; any other byte makes findByValue return null, and parsing fails.
		 */
		NORMAL((byte) 0x0F);


		private final byte value;


		private Priority(final byte value) {
			this.value = value;
		}

		public byte getValue() {
			return this.value;
		}


		public static Priority findByValue(final byte value) {
			for (final Priority priority : Priority.values()) {
				if (value == priority.value) {
					return priority;
				}
			}
			return null;
		}

	}


	protected Priority priority;
	/**
	 * Set from the body while writing and from the wire while reading.
	 */
	protected Integer length;


	public SocketRequest(final RequestType requestType, final Priority priority) {
		super(requestType);
		this.priority = priority;
	}

	protected SocketRequest(final SocketMessage socketMessage) {
		super(socketMessage);
	}


	public Priority getPriority() {
		return this.priority;
	}

	public Integer getLength() {
		return this.length;
	}


	@Override
	protected final SocketDataList getSocketData() {
		final SocketDataList socketData = super.getSocketData();
		// The body is built first so its byte length is known before the length field is added. A
		// 5-byte body gives marks, type, priority 0x0F, serial, length 5, the 5 bytes, then the
		// checksum.
		final SocketDataList socketBodyData = this.getSocketBodyData();
		socketData.add(new SocketUnsignedByteData(this.type.getValue()));
		socketData.add(new SocketUnsignedByteData(this.priority.getValue()));
		socketData.add(new SocketUnsignedIntegerData(this.serial));
		this.length = socketBodyData.getDataBytelength();
		socketData.add(new SocketUnsignedIntegerData(this.length));
		socketData.addList(socketBodyData);
		// Covers every field in the list so far, marks through body, and is appended last.
		this.checksum = SocketCheckSumData.generate(socketData);
		socketData.add(new SocketCheckSumData(this.checksum));
		return socketData;
	}

	protected SocketDataList getSocketBodyData() {
		return new SocketDataList();
	}

	@Override
	protected boolean setSocketDataInputStream(final SocketDataInputStream dataInputStream) throws IOException {
		this.priority = Priority.findByValue(dataInputStream.readSocketData(new SocketUnsignedByteData()).getValue().byteValue());
		// An unknown priority rejects the frame before more bytes are read, and read() resumes
		// scanning.
		if (this.priority == null) {
			return false;
		}
		this.serial = dataInputStream.readSocketData(new SocketUnsignedIntegerData()).getValue().intValue();
		this.length = dataInputStream.readSocketData(new SocketUnsignedIntegerData()).getValue().intValue();
		// The length read from the wire decides how many raw bytes form the body.
		this.setSocketBodyData(dataInputStream.readSocketData(new SocketRawData(this.length)).getValue());
		// Taken from the history before the checksum field is read, so it excludes the received
		// checksum; the frame is accepted only when the two match.
		final int generatedChecksum = CRC16CCITT.create(dataInputStream.history());
		this.checksum = dataInputStream.readSocketData(new SocketCheckSumData()).getValue();
		return generatedChecksum == this.checksum;
	}

	/**
	 * Ignores the body by default; SocketMessageInRequest overrides it to keep the bytes.
	 */
	protected void setSocketBodyData(final ByteBuffer data) {
	}

}
