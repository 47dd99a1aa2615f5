package com.ge.s24.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PasswordEncrypterTest
{
	@Test
	public void securePasswordIsLowerCaseHexSha256OfPasswordWithSaltInBraces()
	{
		// sha256("pw{user}")
		assertEquals("f7bac755a972cd22a24f5aa9f06eb85c521ea30ef5a44ec043bbebf650d18ead",
			PasswordEncrypter.getSecurePassword("pw", "user"));
	}
}
