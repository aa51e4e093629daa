/*
 * Handles the frame's checksum field. generate joins the bytes of every field in the list, in list
 * order, and runs CRC16CCITT over them. The checksum is then written and read in two little-endian
 * bytes, like the frame's other fields.
 */
package cn.sh.changxing.module.socketchannel.data;

import cn.sh.changxing.module.socketchannel.code.CRC16CCITT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The last field of a frame: the CRC16-CCITT of all the frame's bytes before it, in two bytes.
 */
public class SocketCheckSumData extends SocketData<Integer> {

	public SocketCheckSumData() {
		super();
	}

	public SocketCheckSumData(final Integer value) {
		super(value);
	}


	public static int generate(final SocketDataList socketDataList) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (final SocketData<?> socketData : socketDataList.getDataList()) {
			final byte[] array = socketData.getBytes().array();
			bytes.write(array, 0, array.length);
		}
		// The result always fits 16 bits, because CRC16CCITT masks it with 0xFFFF.
		return CRC16CCITT.create(bytes.toByteArray());
	}


	@Override
	public ByteBuffer getBytes() {
		// shortValue keeps the low 16 bits; for example, 0xABCD is written as the bytes CD AB.
		return allocate(2).putShort(this.value.shortValue());
	}

	@Override
	protected void read(final SocketDataInputStream dataInputStream) throws IOException {
		// Masking undoes sign extension, so the bytes CD AB read back as 43981 (0xABCD) rather
		// than a negative number.
		this.value = dataInputStream.readBytes(2).getShort() & 0xFFFF;
	}

}
