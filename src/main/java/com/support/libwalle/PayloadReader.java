/*
 * Reads values stored by numeric id in an APK's signing block. getAll opens the file and has
 * ApkUtil locate the block and split it into a map from id to buffer; get and getString then pick
 * one entry. Each call reopens and re-parses the APK, and every failure comes back as null rather
 * than as an exception.
 */
package com.support.libwalle;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.Map;

/**
 * 读取APK签名块中按id存放的数据
 */
public final class PayloadReader {
    private PayloadReader() {
    }

    public static String getString(File apk, int id) {
        byte[] data = get(apk, id);
        if (data == null) {
            return null;
        }
        String result = null;
        try {
            // UTF-8 is always supported, so a non-null byte array always yields a string.
            result = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] get(File apk, int id) {
        Map<Integer, ByteBuffer> all = getAll(apk);
        if (all == null) {
            return null;
        }
        ByteBuffer buffer = all.get(id);
        if (buffer == null) {
            return null;
        }
        return getBytes(buffer);
    }

    private static byte[] getBytes(ByteBuffer payload) {
        // Copies only the bytes between position and limit, shifted by arrayOffset because the
        // buffer can be a view into a larger backing array; array() requires a heap buffer.
        byte[] data = payload.array();
        int arrayOffset = payload.arrayOffset();
        return Arrays.copyOfRange(data, arrayOffset + payload.position(), arrayOffset + payload.limit());
    }

    private static Map<Integer, ByteBuffer> getAll(File apk) {
        Map<Integer, ByteBuffer> map = null;
        RandomAccessFile apkRaf = null;
        FileChannel apkChannel = null;
        try {
            apkRaf = new RandomAccessFile(apk, "r");
            apkChannel = apkRaf.getChannel();
            ByteBuffer sigBlock = ApkUtil.findApkSigningBlock(apkChannel).getFirst();
            map = ApkUtil.findIdValues(sigBlock);
        } catch (SignatureNotFoundException ignored) {
        } catch (IOException ignored) {
        } finally {
            if (apkChannel != null) {
                try {
                    apkChannel.close();
                } catch (IOException ignored) {
                }
            }
            if (apkRaf != null) {
                try {
                    apkRaf.close();
                } catch (IOException ignored) {
                }
            }
        }
        return map;
    }
}
