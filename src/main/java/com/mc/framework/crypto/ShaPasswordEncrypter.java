/*
 * Appends the lowercased salt to the password, hashes the result with SHA of the configured bit
 * length, and returns the digest encoded through Hex.
 */
package com.mc.framework.crypto;

import com.mc.framework.util.Hex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class ShaPasswordEncrypter implements PasswordEncrypter {

	public ShaPasswordEncrypter() {
		this.length = 256;
	}

	/**
	 * Probing MessageDigest here makes an unsupported length, such as 100 for "SHA-100", fail with
	 * IllegalArgumentException at construction rather than later at hashing. A length of 512
	 * selects "SHA-512".
	 */
	public ShaPasswordEncrypter(final int length) {
		this.length = length;
		// check if length is possible
		try {
			MessageDigest.getInstance("SHA-" + length);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String encryptPassword(String rawPass, String salt) {
		try {
			String saltedPass = mergePasswordAndSalt(rawPass, salt);

			MessageDigest messageDigest = MessageDigest.getInstance("SHA-" + length);
			byte[] digest = messageDigest.digest(utf8encode(saltedPass));

			return new String(Hex.encode(digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	private String mergePasswordAndSalt(String password, String salt) {

		if (salt == null) {
			return password;
		}

		// For password "secret" and salt "ABC" the hashed text is "secret{abc}". The fixed locale
		// keeps the lowercasing the same on every device.
		return password + "{" + salt.toLowerCase(Locale.GERMANY) + "}";
	}

	private byte[] utf8encode(CharSequence content) {

		try {
			CharsetEncoder encoder = Charset.forName("UTF-8").newEncoder();
			ByteBuffer buffer = encoder.encode(CharBuffer.wrap(content));
			byte[] result = new byte[buffer.limit()];
			// The encoder's backing array may be longer than the encoded bytes, so only the bytes
			// up to the limit are copied.
			System.arraycopy(buffer.array(), 0, result, 0, buffer.limit());
			return result;
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException("Encoding failed", e);
		}
	}

	/**
	 * This field is read on every hash, so writing it later changes the algorithm that is used.
	 */
	public int length;
}
