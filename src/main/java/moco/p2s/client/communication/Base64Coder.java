package moco.p2s.client.communication;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Standard Base64 (RFC 4648 alphabet, '=' padding, no line breaks), in plain Java because
 * java.util.Base64 needs Android API 26.
 */
public class Base64Coder {

	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static final int[] VALUES = new int[128];

	static {
		Arrays.fill(VALUES, -1);
		for (int i = 0; i < ALPHABET.length; i++) {
			VALUES[ALPHABET[i]] = i;
		}
	}

	public static char[] encode(byte[] in) {
		char[] out = new char[(in.length + 2) / 3 * 4];
		int o = 0;
		for (int i = 0; i < in.length; i += 3) {
			int b0 = in[i] & 0xff;
			int b1 = i + 1 < in.length ? in[i + 1] & 0xff : 0;
			int b2 = i + 2 < in.length ? in[i + 2] & 0xff : 0;
			out[o++] = ALPHABET[b0 >>> 2];
			out[o++] = ALPHABET[((b0 & 0x03) << 4) | (b1 >>> 4)];
			out[o++] = i + 1 < in.length ? ALPHABET[((b1 & 0x0f) << 2) | (b2 >>> 6)] : '=';
			out[o++] = i + 2 < in.length ? ALPHABET[b2 & 0x3f] : '=';
		}
		return out;
	}

	/**
	 * Whitespace (line breaks) is skipped and the first '=' ends the data; any other character
	 * outside the alphabet throws IllegalArgumentException.
	 */
	public static byte[] decode(String in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(in.length() * 3 / 4);
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < in.length(); i++) {
			char c = in.charAt(i);
			if (c == '=') {
				break;
			}
			if (Character.isWhitespace(c)) {
				continue;
			}
			int value = c < VALUES.length ? VALUES[c] : -1;
			if (value < 0) {
				throw new IllegalArgumentException("Illegal character in Base64 data: '" + c + "'");
			}
			buffer = (buffer << 6) | value;
			bits += 6;
			if (bits >= 8) {
				bits -= 8;
				out.write(buffer >>> bits);
				buffer &= (1 << bits) - 1;
			}
		}
		return out.toByteArray();
	}
}
