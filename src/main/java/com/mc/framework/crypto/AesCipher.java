/*
 * Implements Cipher with AES in CBC mode and PKCS5 padding, for byte arrays and for streams. Every
 * operation builds a fresh javax cipher from the stored key through getEncoder or getDecoder, so
 * no cipher state is carried between calls. The stream methods hand that cipher to copy, and all
 * failures are rethrown as RuntimeException.
 */
package com.mc.framework.crypto;

import com.mc.framework.util.IOUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher implements Cipher {

	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	private SecretKeySpec key;

	private IvParameterSpec ivspec;

	public AesCipher(final String keyWord) {
		this(str2byte(keyWord));
	}

	public AesCipher(final byte[] keyWord) {
		key = new SecretKeySpec(keyWord, CIPHER.split("/")[0]);
		// The same bytes also serve as the IV. AES-CBC needs a 16-byte IV, so init in getEncoder
		// or getDecoder only succeeds for a 16-byte key.
		ivspec = new IvParameterSpec(keyWord);
	}

	@Override
	public javax.crypto.Cipher getEncoder() throws GeneralSecurityException {
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER);
		cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, key, ivspec);
		return cipher;
	}

	@Override
	public javax.crypto.Cipher getDecoder() throws GeneralSecurityException {
		javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(CIPHER);
		cipher.init(javax.crypto.Cipher.DECRYPT_MODE, key, ivspec);
		return cipher;
	}

	@Override
	public void encrypt(InputStream is, OutputStream os) {
		try {
			copy(is, os, getEncoder());
			os.flush();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Encryption of data was not possible", e);
		} catch (IOException e) {
			throw new RuntimeException("Encryption of data was not possible", e);
		} finally {
			// Both streams are closed whether or not the copy succeeds, so callers must not use
			// them afterwards.
			IOUtil.closeSilent(os);
			IOUtil.closeSilent(is);
		}
	}

	@Override
	public void decrypt(InputStream is, OutputStream os) {
		try {
			copy(is, os, getDecoder());
			os.flush();
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Encryption of data was not possible", e);
		} catch (IOException e) {
			throw new RuntimeException("Decryption of data was not possible", e);
		} finally {
			IOUtil.closeSilent(is);
			IOUtil.closeSilent(os);
		}
	}

	@Override
	public byte[] encrypt(byte[] data) {
		try {
			return getEncoder().doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Encryption of data was not possible", e);
		}
	}

	@Override
	public byte[] decrypt(byte[] data) {
		try {
			return getDecoder().doFinal(data);
		} catch (IllegalBlockSizeException e) {
			throw new RuntimeException("Decryption of data was not possible. illegal block size, is data maybe not encrypted?", e);
		} catch (BadPaddingException e) {
			throw new RuntimeException("Decryption of data was not possible. bad padding size, is data maybe not encrypted?", e);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Decryption of data was not possible", e);
		}
	}

	private static byte[] str2byte(String in) {
		try {
			return in.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Could not use UTF-8 Encoding.", e);
		}
	}

	/**
	 * Reads the input in chunks of 1024 cipher blocks and writes each processed full chunk. The
	 * last, partly filled chunk is held back for doFinal so the padding is applied or removed
	 * exactly once. For example, with 20000 input bytes and a 16-byte block, one full 16384-byte
	 * chunk goes through update and the remaining 3616 bytes go to doFinal.
	 */
	private void copy(InputStream is, OutputStream os, javax.crypto.Cipher cipher) {
		try {
			int bs = cipher.getBlockSize();
			int outSiez = cipher.getOutputSize(bs);
			final int kb = 1024;
			byte[] buffer = new byte[bs * kb];
			// Sized as the cipher's output size for one block times 1024, so the result of one
			// update fits in it.
			byte[] output = new byte[outSiez * kb];
			int start = 0;
			int read = 0;

			boolean next = true;
			while (next) {
				start = 0;
				// fill the buffer completely unless the stream ends
				while (start < buffer.length && read >= 0) {
					read = is.read(buffer, start, buffer.length - start);
					if (read > 0) {
						start += read;
					}
				}

				// Once read returns -1 it stays negative, so later passes read nothing and end the
				// loop. If the input ends exactly on a chunk boundary, that extra pass finds start
				// at 0 and doFinal() finishes with no further input.
				if (start == buffer.length) {
					int size = cipher.update(buffer, 0, buffer.length, output);
					os.write(output, 0, size);
				} else {
					next = false;
				}
			}

			byte[] last = start > 0 ? cipher.doFinal(buffer, 0, start) : cipher.doFinal();
			os.write(last);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Encryption of data was not possible", e);
		} catch (IOException e) {
			throw new RuntimeException("Decryption of data was not possible", e);
		}
	}
}
