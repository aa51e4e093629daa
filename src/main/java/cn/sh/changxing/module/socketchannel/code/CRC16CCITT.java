package cn.sh.changxing.module.socketchannel.code;

/**
 * CRC16-CCITT: polynomial 0x1021, initial value 0xFFFF, bits taken high first, no final XOR.
 */
public final class CRC16CCITT {

	private CRC16CCITT() {
		super();
	}


	public static int create(final byte[] bytes) {
		int crc = 0xFFFF;
		for (final byte b : bytes) {
			// Masking stops sign extension of negative bytes; an empty array returns 0xFFFF.
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			// Shifts carry bits above 16, so the value is cut back to 16 bits after each byte.
			crc &= 0xFFFF;
		}
		return crc;
	}

}
