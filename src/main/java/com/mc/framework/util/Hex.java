package com.mc.framework.util;

/**
 * Hex encoding of byte arrays, in lower case like the server side password encoder.
 */
public class Hex {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	public static char[] encode(byte[] bytes) {
		char[] result = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			result[2 * i] = DIGITS[(bytes[i] >> 4) & 0x0F];
			result[2 * i + 1] = DIGITS[bytes[i] & 0x0F];
		}
		return result;
	}
}
