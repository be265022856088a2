/*
 * Turns text into a lower-case hexadecimal SHA-256 digest in two steps: toHex(sha256(s)) gives 64
 * characters for any input. Both methods are static and share only the digit table.
 */
package com.quadara.yogrt.commons.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * SHA-256 digest of the UTF-8 bytes of a text
     */
    public static byte[] sha256(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return digest.digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Bytes as lower case hexadecimal, two digits a byte
     */
    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Shift, then mask. For byte 0xA5 (-91), b >> 4 sign-extends to 0xFFFFFFFA and & 0x0f
            // leaves 10, giving 'a'; the low half gives '5', so the pair is "a5".
            builder.append(HEX_DIGITS[(b >> 4) & 0x0f]).append(HEX_DIGITS[b & 0x0f]);
        }
        return builder.toString();
    }
}
