/*
 * Computes MD5 digests, and in one method SHA-1, of strings, byte arrays and files. Results come
 * back as raw 16-byte arrays, full hex strings, or a 16-character slice of the hex. Every method
 * is a static helper that asks MessageDigest for a fresh instance, so calls share no state and can
 * run in any order. The file methods stream content through a fixed buffer and close the stream in
 * a finally block. Errors are mostly logged or swallowed, and failure is reported as null or an
 * empty string.
 */
package com.zallarix.uploaddata.upload.misc.cipher;

import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.upload.misc.ByteConverter;
import com.zallarix.uploaddata.upload.misc.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5
 */

public class CCMD5 {

    private static final String TAG = "CCMD5";

    /**
     * Returns null only when the platform has no MD5 provider; a null array reaches digest and is
     * not caught.
     */
    public static byte[] md5(byte[] text) {
        MessageDigest instance = null;
        try {
            instance = MessageDigest.getInstance("MD5");
            return instance.digest(text);
        } catch (NoSuchAlgorithmException e) {
        }
        return null;
    }

    public static String md5(String text) {

        byte[] data = null;
        try {
            // UTF-8 is fixed here, so the same text hashes the same on every device, unlike md516
            // and getStringMD5DigestPlayer, which call getBytes() with the platform default
            // charset.
            data = md5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }

        if (data == null) {
            return null;
        } else {
            return ByteConverter.byteArrToHexString(data);
        }
    }

    /**
     * 计算数据的md5值
     */
    public static String md5Str(byte[] data) {
        byte[] md5Data = md5(data);
        if (md5Data == null) {
            return null;
        } else {
            return ByteConverter.byteArrToHexString(md5Data);
        }
    }

    /**
     * 16位 md5加密
     */
    public static String md516(String plainText) {
        // Stays empty if MD5 is unavailable, so callers get "" rather than null.
        String re_md5 = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;

            StringBuilder buf = new StringBuilder("");
            for (byte aB : b) {
                // Java bytes are signed; adding 256 maps -1 to 255, so toHexString yields "ff"
                // instead of "ffffffff".
                i = aB;
                if (i < 0) {
                    i += 256;
                }
                // Pads values below 16, for example 10 becomes "0a", keeping two digits per byte
                // so the joined string is exactly 32 characters.
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }

            // Keeps hex characters 8 through 23, the middle 16 digits, which encode digest bytes 4
            // to 11.
            re_md5 = buf.toString().substring(8,24);

        } catch (NoSuchAlgorithmException e) {
        }

        return re_md5;
    }

    /**
     * 获取文件md5
     */
    public static String getFileMD532(File data) {
        String ans = "";
        RandomAccessFile bw = null;
        try {
            MessageDigest _instance = MessageDigest.getInstance("MD5");
            // A null, missing or non-regular file returns "" before any reading.
            if (data != null && data.exists() && data.isFile()) {
                bw = new RandomAccessFile(data, "r");
            } else {
                return "";
            }
            // The 10 MiB buffer is allocated on every call.
            byte[] sBuffer = new byte[10 * 1024 * 1024];
            int len;
            while ((len = bw.read(sBuffer)) != -1) {
                _instance.update(sBuffer, 0, len);
            }
            byte[] hash = _instance.digest();
            ans = ByteConverter.byteArrToHexString(hash);
        } catch (Exception e) {
            LogUtils.e(TAG + ", getFileMD532 err: " + e);
        } finally {
            FileUtil.closeIO(bw);
        }
        return ans;
    }

    /**
     * 获取文件md5
     */
    public static String getFileMD5(File f) {
        byte buffer[] = new byte[1024];
        int len;
        FileInputStream fis = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(f);
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.e(TAG + ", getFileMD5 err: " + e);
        } finally {
            FileUtil.closeIO(fis);
        }
        // Null only when MD5 is unavailable; if opening or reading the file fails, the error is
        // logged and the digest of whatever bytes were read is still returned.
        if (digest == null) {
            return null;
        }

        // Signum 1 treats the digest as a non-negative number, and %032x left-pads with zeros, so
        // a digest starting with a zero byte still gives 32 digits and the (8, 24) slice matches
        // md516's positions.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt).substring(8, 24);
    }

    /**
     * Streams the file in 50 KB chunks through SHA-1 or MD5 and returns upper-case hex from
     * byte2Hex, 40 characters for SHA-1 and 32 for MD5; any exception, including a missing file,
     * yields null.
     */
    public static String getFileShaOrMd5(File file, boolean isSha1) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest msgDigest = MessageDigest.getInstance(isSha1 ? "SHA-1" : "MD5");
            byte[] bytes = new byte[50 * 1024];
            int len;
            while ((len = in.read(bytes)) > 0) {
                msgDigest.update(bytes, 0, len);
            }
            return byte2Hex(msgDigest.digest());
        } catch (Exception e) {
        } finally {
            IOUtils.close(in);
        }
        return null;
    }


    public static String byte2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String tmp;
        for (byte aByte : bytes) {
            if (aByte == 0) {
                sb.append("00");
            } else if (aByte == (byte) 0xFF) {
                sb.append("FF");
            } else {
                // For a negative byte toHexString sign-extends to eight digits, so (byte) 0x9A
                // gives "FFFFFF9A" and substring(6, 8) keeps "9A"; a positive byte such as 5 gives
                // "5" and is padded to "05".
                tmp = Integer.toHexString(aByte).toUpperCase();
                if (tmp.length() == 8) {
                    tmp = tmp.substring(6, 8);
                } else if (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                sb.append(tmp);
            }
        }
        return sb.toString();
    }

    /**
     * Hashes the bytes in the platform default charset and returns the raw 16-byte digest, or null
     * without MD5.
     */
    public static byte[] getStringMD5DigestPlayer(String originStr) {
        byte data[] = originStr.getBytes();

        MessageDigest digest;

        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data);

            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            LogUtils.e(TAG + ", getStringMD5DigestPlayer err: " + e);
        }

        return null;
    }

    /**
     * Streams the file like getFileMD5 but returns the raw 16 digest bytes instead of a hex slice.
     */
    public static byte[] getFileMD5DigestPlayer(File f) {
        byte buffer[] = new byte[1024];
        int len;
        FileInputStream fis = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(f);
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            LogUtils.e(TAG + ", getFileMD5DigestPlayer err: " + e);
        } finally {
            FileUtil.closeIO(fis);
        }
        if (digest == null) {
            return null;
        }

        return digest.digest();
    }

    public static String getFileMD5Player(File f) {
        byte buffer[] = new byte[1024];
        int len;
        FileInputStream fis = null;
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(f);
            while ((len = fis.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            // The finally block still closes the stream when a read throws before this point.
            fis.close();
        } catch (Exception e) {
            LogUtils.e(TAG + ", getFileMD5Player err: " + e);
        } finally {
            FileUtil.closeIO(fis);
        }
        if (digest == null) {
            return null;
        }

        return ByteConverter.byteArrToHexString(digest.digest());
    }

    /**
     * Only NoSuchAlgorithmException is caught, so a null array fails with NullPointerException at
     * data.length.
     */
    public static String getByteArrDataMD5(byte[] data){
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(data, 0, data.length);
        } catch (NoSuchAlgorithmException e) {
        }
        if(digest == null){
            return null;
        }
        return ByteConverter.byteArrToHexString(digest.digest());
    }
}
