/*
 * Checks that SocketMessage.read recovers from a bad frame. Two encoded connect-out responses go
 * into one buffer, the first with its final byte altered. Reading must skip that frame and return
 * the second, intact one with its type, serial and result code.
 */
package cn.sh.changxing.module.socketchannel.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.sh.changxing.module.socketchannel.data.SocketDataInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class SocketMessageTest {

	@Test
	public void skipsFrameWithWrongChecksumAndReadsTheNext() throws Exception {
		ByteArrayOutputStream first = new ByteArrayOutputStream();
		SocketMessage.write(first, new SocketResponse(SocketResponse.ResponseType.CONNECT_OUT, 7,
				SocketResponse.Code.SUCCESS));
		byte[] corrupted = first.toByteArray();
		// Flips the lowest bit of the first frame's last byte, so that frame should no longer pass
		// its check.
		corrupted[corrupted.length - 1] ^= 0x01;

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(corrupted);
		SocketMessage.write(stream, new SocketResponse(SocketResponse.ResponseType.CONNECT_OUT, 8,
				SocketResponse.Code.FAILURE_WRONG_CONNECT));

		SocketMessage message = SocketMessage.read(new SocketDataInputStream(
				new ByteArrayInputStream(stream.toByteArray()), new byte[16]));

		assertTrue(message instanceof SocketConnectOutResponse);
		// Serial 8 belongs to the second frame, so this shows that read dropped the altered frame
		// with serial 7 and did not return it.
		assertEquals(Integer.valueOf(8), message.getSerial());
		assertEquals(SocketResponse.Code.FAILURE_WRONG_CONNECT, ((SocketResponse) message).getCode());
	}
}
