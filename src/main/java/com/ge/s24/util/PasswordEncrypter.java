/*
 * Hashes a password with SHA-256 after merging in a salt and returns the digest as text through
 * the framework's Hex encoder.
 */
package com.ge.s24.util;

import com.mc.framework.util.Hex;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PasswordEncrypter {
	public static String getSecurePassword(final String password, final String salt) {
		try {
			// Non-strict merge, so braces in the salt are not rejected; password abc with salt x
			// is hashed as abc{x}, a null password counts as empty, and a null or empty salt
			// leaves the password unchanged.
			String sClearPass = mergePasswordAndSalt(password, salt, false);
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] bytDigest = md.digest(UTF8encode(sClearPass));
			return new String(Hex.encode(bytDigest));
		} catch (NoSuchAlgorithmException ex) {
			// Every Java platform must support SHA-256, so the checked exception is rethrown
			// unchecked.
			throw new RuntimeException(ex);
		}
	}

	private static String mergePasswordAndSalt(String password, Object salt, boolean strict) {
		if (password == null) {
			password = "";
		}
		if (strict && salt != null) {
			if (salt.toString().lastIndexOf("{") != -1 || salt.toString().lastIndexOf("}") != -1) {
				throw new IllegalArgumentException("Cannot use { or } in salt.toString()");
			}
		}
		if (salt == null || "".equals(salt)) {
			return password;
		} else {
			return password + "{" + salt.toString() + "}";
		}
	}

	private static byte[] UTF8encode(CharSequence data) {
		try {
			ByteBuffer bbuf = Charset.forName("UTF-8").newEncoder().encode(CharBuffer.wrap(data));
			// The encoder's backing array can be larger than the encoded data, so only the first
			// limit() bytes are copied.
			byte[] b = new byte[bbuf.limit()];
			System.arraycopy(bbuf.array(), 0, b, 0, bbuf.limit());

			return b;
		} catch (CharacterCodingException ex) {
			throw new IllegalArgumentException("Encoding failed", ex);
		}
	}
}
