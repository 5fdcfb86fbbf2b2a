/*
 * File helpers for the library: recursive delete and the local-path check used by the image
 * browser.
 */
package com.zallarix.lib.filemanager;

import com.zallarix.lib.showlargeimage.utils.Utils;

import java.io.File;

public class FileUtil {

    /**
     * Deletes a file, or a folder together with everything under it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean isLocalFilePath(String path) {
        return Utils.isLocalPath(path);
    }
}
