/*
 * Checks that CRC16CCITT.create gives 0x29B1 over the ASCII bytes of "123456789", the usual CRC
 * check input.
 */
package cn.sh.changxing.module.socketchannel.code;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CRC16CCITTTest {

	@Test
	public void givesTheCheckValueOfTheStandardInput() throws Exception {
		assertEquals(0x29B1, CRC16CCITT.create("123456789".getBytes("US-ASCII")));
	}
}
