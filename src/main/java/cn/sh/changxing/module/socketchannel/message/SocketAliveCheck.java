/*
 * Keep-alive frame: after the three mark bytes and the type byte it carries only a serial and a
 * checksum, with no priority or length. getSocketData builds that layout for sending.
 * setSocketDataInputStream reads it back after SocketMessage.read has consumed the marks and type.
 * AliveCheckType maps the type byte to the class read() instantiates.
 */
package cn.sh.changxing.module.socketchannel.message;

import cn.sh.changxing.module.socketchannel.code.CRC16CCITT;
import cn.sh.changxing.module.socketchannel.data.SocketCheckSumData;
import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;
import cn.sh.changxing.module.socketchannel.data.SocketDataList;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedByteData;
import cn.sh.changxing.module.socketchannel.data.SocketUnsignedIntegerData;

import java.io.IOException;

public abstract class SocketAliveCheck extends SocketMessage {

	protected SocketAliveCheck(final SocketMessage socketMessage) {
		super(socketMessage);
	}

	protected SocketAliveCheck(final Type type) {
		super(type);
	}


	@Override
	protected final SocketDataList getSocketData() {
		final SocketDataList socketData = super.getSocketData();
		socketData.add(new SocketUnsignedByteData(this.type.getValue()));
		socketData.add(new SocketUnsignedIntegerData(this.serial));
		// The checksum covers every field already in the list, marks through serial, so it has to
		// be generated before it is appended.
		this.checksum = SocketCheckSumData.generate(socketData);
		socketData.add(new SocketCheckSumData(this.checksum));
		return socketData;
	}

	@Override
	protected final boolean setSocketDataInputStream(final SocketDataInputStream dataInputStream) throws IOException {
		this.serial = dataInputStream.readSocketData(new SocketUnsignedIntegerData()).getValue().intValue();
		// Computed from the stream history before the checksum field is read, so the received
		// checksum bytes are not part of it; a mismatch returns false and read() moves on to the
		// next frame.
		final int generatedChecksum = CRC16CCITT.create(dataInputStream.history());
		this.checksum = dataInputStream.readSocketData(new SocketCheckSumData()).getValue();
		return generatedChecksum == this.checksum;
	}


	public static enum AliveCheckType implements SocketMessage.Type {

		ECHO_OUT((byte) 0x10),
		/**
		 * Only types with a class can be instantiated by read(); ECHO_OUT has none.
		 */
		ECHO_IN((byte) 0x11, SocketAliveInCheck.class);


		private final byte value;
		private final Class<?> clazz;


		private AliveCheckType(final byte value) {
			this(value, null);
		}

		private AliveCheckType(final byte value, final Class<?> clazz) {
			this.value = value;
			this.clazz = clazz;
		}

		@Override
		public byte getValue() {
			return this.value;
		}

		@Override
		public Class<?> getClazz() {
			return this.clazz;
		}


		public static AliveCheckType findByValue(final byte value) {
			for (final AliveCheckType type : AliveCheckType.values()) {
				if (value == type.value) {
					return type;
				}
			}
			return null;
		}

	}

}
