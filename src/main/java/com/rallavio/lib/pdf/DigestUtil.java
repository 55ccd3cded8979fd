package com.rallavio.lib.pdf;

import java.security.MessageDigest;

/**
 * MD5 of a string's bytes as lower-case hex; an empty string when MD5 is not available.
 */
public class DigestUtil {

	public static String digest(String text) {
		StringBuilder hex = new StringBuilder();
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte b : md.digest(text.getBytes(PdfImage.charset))) {
				hex.append(String.format("%02x", b & 0xFF));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hex.toString();
	}
}
