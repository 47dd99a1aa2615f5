/*
 * Contract for a symmetric cipher. It hands out initialised javax ciphers and encrypts or decrypts
 * either whole byte arrays or an input stream into an output stream.
 */
package com.mc.framework.crypto;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

public interface Cipher {

	javax.crypto.Cipher getEncoder() throws GeneralSecurityException;

	javax.crypto.Cipher getDecoder() throws GeneralSecurityException;

	void encrypt(InputStream is, OutputStream os);

	void decrypt(InputStream is, OutputStream os);

	byte[] encrypt(byte[] data);

	byte[] decrypt(byte[] data);
}
