/*
 * MD5 digest of a string as 32 lowercase hex digits.
 */
package com.zallarix.lib.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * The text is hashed as its UTF-8 bytes.
     */
    public static String getMd5s(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Each byte becomes two zero-padded hex digits, e.g. 10 gives 0a, so the result is
            // always 32 characters long.
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
