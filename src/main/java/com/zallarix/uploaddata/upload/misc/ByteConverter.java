/*
 * Converts between hex strings, byte arrays and 4-byte integers in both byte orders, and compares
 * strings and arrays byte by byte. All methods are static and keep no state. The int converters
 * come in pairs: big-endian (intToByte4, byte4ToInt, byte4ToLong) and little-endian ("LowFront").
 * A value must be decoded with the partner of the method that encoded it.
 */
package com.zallarix.uploaddata.upload.misc;

import android.text.TextUtils;

/**
 * @description 字节转换
 */

public class ByteConverter {
    public static byte[] hexStringToByte(String hex) {
        if (TextUtils.isEmpty(hex)) return null;
        // Each byte takes two hex digits, and an odd length adds one byte for the lone leading
        // digit. So "abc" gives len 2, decoded as 0x0a and then 0xbc. Null or empty input returns
        // null, and a non-hex character makes Integer.parseInt throw NumberFormatException.
        int len = (hex.length() / 2);
        int j = 0;
        byte[] result;
        char[] achar = hex.toCharArray();
        StringBuffer sb = new StringBuffer(2);
        if (hex.length() % 2 != 0) {
            len++;
            result = new byte[len];
            // Odd length: the leading single digit forms the first byte
            sb.insert(0, achar[0]);
            result[0] = (byte) Integer.parseInt(sb.toString(), 16);
            sb.delete(0, 1);
            j = 1;
        } else {
            result = new byte[len];
        }
        // j starts past the odd leading byte, so it indexes result while i walks the chars in
        // pairs. sb is emptied after each pair, so it never holds more than two digits.
        for (int i = j; i < achar.length; i += 2) {
            sb.insert(0, achar[i]);
            sb.insert(1, achar[i + 1]);
            result[j] = (byte) (Integer.parseInt(sb.toString(), 16) & 0xff);
            sb.delete(0, 2);
            j++;
        }
        return result;
    }

    public static String byteArrToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        int v;
        for (byte b : bytes) {
            // Masking maps the signed byte to 0..255. Values below 16 get a leading zero, so each
            // byte always yields exactly two lowercase digits: -1 gives "ff" and 5 gives "05".
            v = b & 0xFF;
            if (v < 16) sb.append("0");
            sb.append(Integer.toHexString(v));
        }

        return sb.toString();
    }

    public static int byte4ToInt(byte[] b) {
        int n = 0;
        // Big-endian, with b[0] as the top byte, so {0x00,0x00,0x02,0x01} gives 513. Needs at
        // least four elements and reads only the first four.
        for (int i = 0; i < 4; i++) {
            n |= (b[i] & 0xFF) << (8 * (3 - i));
        }

        return n;
    }

    public static int byte4ToIntLowFront(byte[] b) {
        int n = 0;

        // Anything but exactly four bytes yields 0, so a result of 0 can't tell bad input from a
        // zero value.
        if (b == null || b.length != 4) return n;

        for (int i = 0; i < 4; i++) {
            n += ((b[i] & 0xff) << (8 * i));
        }

        return n;
    }

    public static long byte4ToLong(byte[] b) {
        long n = 0;
        // The long result keeps the value unsigned, so {0xFF,0xFF,0xFF,0xFF} gives 4294967295
        // rather than -1.
        for (int i = 0; i < 4; i++) {
            n |= ((long) (b[i] & 0xFF) << (8 * (3 - i)));
        }
        return n;
    }

    public static byte[] reverseByteArr(byte[] byteArr) {
        byte[] reversedArr = new byte[byteArr.length];

        for (int i = 0; i < byteArr.length; ++i) {
            reversedArr[i] = byteArr[byteArr.length - i - 1];
        }

        return reversedArr;
    }

    // -1 => str1 < str2
    // 0  => str1 = str2
    // 1  => str1 > str2
    public static int strcmp(String str1, String str2) {
        // getBytes uses the platform default charset. Bytes are compared as signed values, so a
        // byte at or above 0x80 ranks below plain ASCII bytes.
        byte[] bytes1 = str1.getBytes();
        byte[] bytes2 = str2.getBytes();
        int len = bytes1.length > bytes2.length ? bytes2.length : bytes1.length;

        for (int i = 0; i < len; i++) {
            if (bytes1[i] > bytes2[i]) {
                return 1;
            } else if (bytes1[i] < bytes2[i]) {
                return -1;
            }
        }

        // When one string is a prefix of the other, the longer one ranks higher, so "ab" vs "abc"
        // gives -1.
        if (bytes1.length > bytes2.length) {
            return 1;
        } else if (bytes1.length < bytes2.length) {
            return -1;
        }

        return 0;
    }

    // Return true for equal, false for not equal.
    public static boolean byteArrCmp(byte[] byteArr1, byte[] byteArr2) {
        int len = byteArr1.length;
        if (len != byteArr2.length) {
            return false;
        }

        for (int i = 0; i < len; ++i) {
            if (byteArr1[i] != byteArr2[i]) {
                return false;
            }
        }

        return true;
    }

    public static byte[] intToByte4(int i) {
        byte[] targets = new byte[4];
        // Most significant byte first, so 513 becomes {0x00,0x00,0x02,0x01}, which byte4ToInt
        // reads back.
        targets[0] = (byte) ((i >> 24) & 0xFF);
        targets[1] = (byte) ((i >> 16) & 0xFF);
        targets[2] = (byte) ((i >> 8) & 0xFF);
        targets[3] = (byte) (i & 0xFF);
        return targets;
    }

    public static byte[] intToByte4LowFront(int x) {
        byte[] b = new byte[4];

        // Least significant byte first, so 513 becomes {0x01,0x02,0x00,0x00}, the layout
        // byte4ToIntLowFront reads.
        b[0] = (byte) ( x & 0xFF );
        b[1] = (byte) ( (x >> 8) & 0xFF );
        b[2] = (byte) ( (x >> 16) & 0xFF);
        b[3] = (byte) ( (x >> 24) &   0xFF );
        return b;
    }
}
