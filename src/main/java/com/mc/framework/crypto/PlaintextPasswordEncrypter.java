/*
 * Returns the raw password unchanged and ignores the salt.
 */
package com.mc.framework.crypto;

public class PlaintextPasswordEncrypter implements PasswordEncrypter {

	public String encryptPassword(String rawPass, String salt) {
		return rawPass;
	}
}
