package com.rallavio.lib.util;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class PGUtilsTest {

	private static final byte[] CHECK = "123456789".getBytes(StandardCharsets.US_ASCII);

	@Test
	public void crc16MatchesCheckValuesAndChains() {
		// CRC-16/XMODEM (init 0, as OtaFileReader starts) and CRC-16/CCITT-FALSE (init 0xFFFF)
		assertEquals(0x31C3, PGUtils.crc16Update(CHECK, 9, 0));
		assertEquals(0x29B1, PGUtils.crc16Update(CHECK, 9, 0xFFFF));
		// fed in blocks as OtaFileReader does, with a tail shorter than the block
		byte[] tail = { CHECK[8], 0, 0, 0 };
		int crc = PGUtils.crc16Update(java.util.Arrays.copyOf(CHECK, 8), 8, 0);
		assertEquals(0x31C3, PGUtils.crc16Update(tail, 1, crc));
	}

	@Test
	public void crc8MatchesCheckValue() {
		// CRC-8 (polynomial 0x07, init 0, as OtaManager calls it)
		assertEquals((byte) 0xF4, PGUtils.crc8(CHECK, 9, (byte) 0));
	}
}
