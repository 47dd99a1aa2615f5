/*
 * Hashes the password with the SHA message digest after first feeding it a fixed prefix string,
 * and returns the digest bytes joined as lowercase hex; any failure, including a null password,
 * yields null.
 */
package com.ge.s24.util;

import java.security.MessageDigest;

public class EncodeUtil
{
    public static String getEncode(String adminPassword)
    {
        try
        {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA");
            StringBuffer sbHash = new StringBuffer();
            messageDigest.update("SALT_PLACEHOLDER".getBytes());
            messageDigest.update(adminPassword.getBytes());
            byte[] bytes = messageDigest.digest();
            for (byte b : bytes)
            {
                sbHash.append(Integer.toHexString((b & 0xFF)));
            }

            return sbHash.toString();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
