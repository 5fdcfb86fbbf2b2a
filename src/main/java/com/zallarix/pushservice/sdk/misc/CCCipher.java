/*
 * Keeps the device's AES key out of plain sight in the shared preferences: a Caesar shift over the
 * printable ASCII characters (the key is Base64 text), undone by decryString. null stays null.
 */
package com.zallarix.pushservice.sdk.misc;

public class CCCipher {

    private static final int FIRST = 32;
    private static final int RANGE = 95;
    private static final int SHIFT = 13;

    public static String encryString(String plain) {
        return shift(plain, SHIFT);
    }

    public static String decryString(String cipher) {
        return shift(cipher, RANGE - SHIFT);
    }

    private static String shift(String text, int by) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= FIRST && chars[i] < FIRST + RANGE) {
                chars[i] = (char) (FIRST + (chars[i] - FIRST + by) % RANGE);
            }
        }
        return new String(chars);
    }
}
