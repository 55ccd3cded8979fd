package com.rallavio.lib.util;

/**
 * A signed byte read as its unsigned value (0..255), widened to the type the caller needs.
 */
public class ByteUtils {

	public static short UNSIGNED16(byte b) {
		return (short)(b & 0xFF);
	}

	public static int UNSIGNED32(byte b) {
		return b & 0xFF;
	}
}
