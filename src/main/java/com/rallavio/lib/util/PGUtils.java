package com.rallavio.lib.util;

/**
 * Hex text for logs and pen info, and the CRCs of the firmware update: CRC-16/CCITT (polynomial
 * 0x1021, MSB first, no final XOR) and CRC-8 (polynomial 0x07, MSB first, no final XOR).
 */
public class PGUtils {

	private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	public PGUtils() {
	}

	/**
	 * Two upper-case hex digits, e.g. 0x0A gives "0A".
	 */
	public String bytesToHex(byte b) {
		return new String(new char[] { HEX_DIGITS[(b >> 4) & 0x0F], HEX_DIGITS[b & 0x0F] });
	}

	/**
	 * The bytes in order as hex digits, e.g. { 0x12, 0xAB } gives "12AB".
	 */
	public String getHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for(byte b : data) {
			sb.append(bytesToHex(b));
		}
		return sb.toString();
	}

	/**
	 * Feeds the first len bytes of data into the running CRC and returns the new value, so a file
	 * can be fed block by block. Starting from 0 this is CRC-16/XMODEM, from 0xFFFF
	 * CRC-16/CCITT-FALSE.
	 */
	public static int crc16Update(byte[] data, int len, int crc) {
		for(int i = 0; i < len; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for(int bit = 0; bit < 8; bit++) {
				if((crc & 0x8000) != 0) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc <<= 1;
				}
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	/**
	 * CRC-8 of the first len bytes of data, starting from init.
	 */
	public static byte crc8(byte[] data, int len, byte init) {
		int crc = init & 0xFF;
		for(int i = 0; i < len; i++) {
			crc ^= data[i] & 0xFF;
			for(int bit = 0; bit < 8; bit++) {
				if((crc & 0x80) != 0) {
					crc = ((crc << 1) ^ 0x07) & 0xFF;
				} else {
					crc = (crc << 1) & 0xFF;
				}
			}
		}
		return (byte)crc;
	}
}
