/*
 * Lowercase hex MD5 digest of a string's UTF-8 bytes; null input gives null.
 */
package com.belvitec.fiberhome.util;

import java.security.MessageDigest;

public class MD5 {
    /**
     * 32位小写十六进制MD5
     */
    public static String md5crypt(String s) {
        if (s == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives an unsigned value, so "%02x" always prints two digits,
                // and 16 bytes yield 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked failures, such as a missing algorithm or encoding, are rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
