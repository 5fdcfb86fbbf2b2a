/*
 * Builds strings for image loading: cache keys join a URL with the target size, handleUrl can
 * prefix local paths, and byte2M formats a byte count.
 */
package com.nostra13.universalimageloader.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 字符串处理类工具类
 *
 */
public class StringUtils {
    public static String handleUrl(String url) {
        return url;
    }

    public static String handleUrl(String url, int loadImageType) {
        if (url != null && url.startsWith(File.separator)) {
            url = "file://" + url;
        }
        return url;
    }

    /**
     * 获取图片缓存key
     */
    public static String getCacheImageKey(String url, boolean displayNormalImage, final int targetWidth, final int targetHeight) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("_");
        sb.append(targetWidth);
        sb.append("x");
        sb.append(targetHeight);

        return sb.toString();
    }

    /**
     * 获取图片缓存key
     */
    public static String getCacheImageKey(String url, boolean displayNormalImage, final int targetWidth, final int targetHeight, int position) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("_");
        sb.append(targetWidth);
        sb.append("x");
        sb.append(targetHeight);
        sb.append("_");
        // The position suffix, such as "_3", keeps keys for the same URL and size apart.
        sb.append(position);

        return sb.toString();
    }



    /**
     * 获取图片缓存key
     */
    public static String getCacheChatImageKey(String url, final int targetWidth, final int targetHeight) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("_");
        sb.append(targetWidth);
        sb.append("x");
        sb.append(targetHeight);
        // The trailing underscore keeps chat keys apart from the keys getCacheImageKey builds for
        // the same URL and size.
        sb.append("_");

        return sb.toString();
    }

    public static String byte2M (String prefix, long size) {
        StringBuilder sb = new StringBuilder(prefix);
        String s = null;
        double megabytes = size / (float)1024 / 1024.0;
        // Below 0.01 MB (about 10486 bytes) the size is shown in KB: 5000 gives prefix +
        // "(4.88KB)", while 2097152 gives prefix + "(2.00M)".
        if (megabytes < 0.01) {
            s = String.format("%.2f", size / 1024.0) + "KB)";
        } else {
            s = String.format("%.2f", megabytes) + "M)";
        }
        sb.append("(");
        sb.append(s);

        return sb.toString();
    }




}
