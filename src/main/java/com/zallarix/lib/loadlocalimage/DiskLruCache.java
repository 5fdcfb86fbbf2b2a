/*
 * Decoded bitmaps kept as files in one folder, named by the MD5 of their key, up to a byte limit.
 * When a put goes over it, the least recently used files are deleted until the folder fits again.
 * The files already in the folder are taken over when the cache opens, oldest first.
 */
package com.zallarix.lib.loadlocalimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zallarix.lib.utils.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskLruCache {

    private final File cacheDir;
    private final long maxBytes;
    private long size;
    /**
     * File name to file, in access order.
     */
    private final LinkedHashMap<String, File> entries = new LinkedHashMap<String, File>(32, 0.75f, true);

    private DiskLruCache(File cacheDir, long maxBytes) {
        this.cacheDir = cacheDir;
        this.maxBytes = maxBytes;
        File[] files = cacheDir.listFiles();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File file : files) {
                entries.put(file.getName(), file);
                size += file.length();
            }
        }
    }

    public static DiskLruCache openCache(Context context, File cacheDir, long maxBytes) {
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return new DiskLruCache(cacheDir, maxBytes);
    }

    public synchronized boolean containsKey(String key) {
        File file = entries.get(fileName(key));
        return file != null && file.exists();
    }

    public synchronized Bitmap get(String key) {
        File file = entries.get(fileName(key));
        return file == null ? null : BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * PNG for bitmaps with transparency, JPEG otherwise.
     */
    public synchronized void put(String key, Bitmap bitmap) {
        String name = fileName(key);
        File old = entries.remove(name);
        if (old != null) {
            size -= old.length();
        }
        File file = new File(cacheDir, name);
        try (OutputStream out = new FileOutputStream(file)) {
            boolean png = bitmap.hasAlpha();
            bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, png ? 100 : 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return;
        }
        entries.put(name, file);
        size += file.length();
        Iterator<Map.Entry<String, File>> iterator = entries.entrySet().iterator();
        while (size > maxBytes && iterator.hasNext()) {
            File eldest = iterator.next().getValue();
            size -= eldest.length();
            eldest.delete();
            iterator.remove();
        }
    }

    private static String fileName(String key) {
        try {
            return MD5.getMd5s(key);
        } catch (Exception e) {
            return String.valueOf(key.hashCode());
        }
    }
}
