/*
 * Contract that turns a raw password and a salt into a stored string.
 */
package com.mc.framework.crypto;

public interface PasswordEncrypter {

	public String encryptPassword(String rawPass, String salt);
}
