/*
 * Resolves app-private directories for crash files, the upload cache, the collect cache and named
 * subfolders, preferring external app storage when it is mounted and otherwise using the internal
 * files directory. It also reports storage space in KB, reads a small text file, and quietly
 * closes streams. Most getters read the shared SDKConfig.sContext, so that must be set before they
 * run; the crash getters take a Context argument instead. Failures are mostly logged through
 * LogUtils and returned as null, "" or 0 rather than thrown.
 */
package com.zallarix.uploaddata.Utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.zallarix.uploaddata.upload.misc.SDKConfig;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public static String getCrashPath(Context context) {
        try {
            // Try the external crash folder first: TextUtils.isEmpty treats both null (not
            // mounted) and "" (folder unavailable) as empty, so both fall through to the internal
            // path.
            String path = getCrashCachePath(context);
            if (!TextUtils.isEmpty(path)) {
                return path;
            }
            return getCrashInternalPath(context);
        } catch (Exception e) {
            LogUtils.e("FileUtil, getCrashPath err: " + e);
        }
        return null;
    }

    /**
     * @return 外存 files/crash/ 路径；目录不可用时为 ""，外存未挂载时为 null
     */
    public static String getCrashCachePath(Context context) {
        try {
            String sdcardState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                // getExternalFilesDir can return null even when the state reads mounted; "" lets
                // getCrashPath tell that case apart and fall back.
                File file = context.getExternalFilesDir("crash");
                if (file == null) {
                    return "";
                }
                // Adds a trailing separator so callers can append a file name directly, matching
                // the format of getCrashInternalPath.
                return file.getPath() + "/";
            }
        } catch (Exception e) {
            LogUtils.e("getCrashCachePath fail");
            return null;
        }
        return null;
    }

    /**
     * @return 内存 files/crash/ 路径
     */
    public static String getCrashInternalPath(Context context) {
        try {
            // Concatenation uses File.toString, giving "<filesDir>/crash/"; the folder is not
            // created here.
            return context.getFilesDir() + "/crash/";
        } catch (Exception e) {
            LogUtils.e("getCrashInternalPath fail");
            return null;
        }
    }

    /**
     * 优先判断外存是否可以读写，选择外存，否则选择内存路径
     */
    private static String getCachePath() {
        try {
            String pathStr;
            String sdcardState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                // If getExternalFilesDir returns null, getPath throws and the catch returns null.
                // This branch has no trailing slash while the internal one does, so callers should
                // wrap the result in a File.
                return SDKConfig.sContext.getExternalFilesDir("uploadcache").getPath();
            } else {
                pathStr = SDKConfig.sContext.getFilesDir() + "/uploadcache/";
            }
            return pathStr;
        } catch (Exception e) {
            LogUtils.e("getCachePath fail: " + e.toString());
            return null;
        }
    }

    public static File getUploadCacheDirectory() {
        // A null or empty path yields null, which FileLogCache treats as "no cache directory".
        String path = getCachePath();
        if (path == null || TextUtils.isEmpty(path)) {
            return null;
        }
        File directory = new File(path);
        if (!directory.exists()) {
            // The mkdirs result is ignored; callers check exists() again before listing.
            directory.mkdirs();
        }
        return directory;
    }

    /**
     * Has no try/catch, so an unset context or a null external folder throws to the caller.
     */
    public static String getCollectCacheDir() {
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            return SDKConfig.sContext.getExternalFilesDir("collectcache").getPath();
        } else {
            return SDKConfig.sContext.getFilesDir() + "/collectcache/";
        }
    }

    /**
     * The argument is used as a subfolder name; for example "logs" gives "<filesDir>/logs"
     * internally, with no trailing slash.
     */
    public static String getExternalDir(String path) {
        String sdcardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
            return SDKConfig.sContext.getExternalFilesDir(path).getPath();
        } else {
            return SDKConfig.sContext.getFilesDir() + "/" + path;
        }
    }

    @Deprecated
    private static File getBuglyUUIDFile() {
        try {
            // File(parent, child) joins the leading-slash child under the parent, giving
            // "<filesDir>/.CrashDevices".
            return new File(SDKConfig.sContext.getFilesDir(), "/.CrashDevices");
        } catch (Exception e) {
            LogUtils.e("getBuglyUUIDFile fail");
            return null;
        }
    }

    public static String getSPFilePath() {
        try {
            // Returns "" if the context access throws, for example when sContext is unset.
            return SDKConfig.sContext.getFilesDir() + "/.crash_info";
        } catch (Exception e) {
            LogUtils.e("getSPFilePath fail: " + e.getMessage());
        }
        return "";
    }

    @Deprecated
    public static String getBuglyUUID() {
        // A missing file returns the same "" as an unreadable one.
        File file = getBuglyUUIDFile();
        if (file == null || !file.exists()) {
            return "";
        }
        String strContent = "";
        FileInputStream fis = null;
        BufferedReader br = null;
        try {
            StringBuilder out = new StringBuilder();
            fis = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fis, "UTF-8");
            br = new BufferedReader(inputStreamReader);
            // Reads one char at a time until read() returns -1 at end of stream, keeping the whole
            // content, newlines included.
            for (int each = br.read(); each > -1; each = br.read()) {
                out.append((char) each);
            }
            strContent = out.toString();
        } catch (IOException e) {
            LogUtils.e("getBuglyUUID fail: " + e.toString());
        } finally {
            // Closing the BufferedReader also closes the reader and file stream it wraps.
            closeIO(br);
        }
        return strContent;
    }

    public static long getUsedStorage() {
        try {
            // Both values are in KB and come from the same mounted-or-not choice; total 64,000,000
            // and available 20,000,000 give 44,000,000.
            return getTotalStorage() - getAvailStorage();
        } catch (Exception e) {
            LogUtils.e("getUsedStorage fail: " + e.toString());
        }
        return 0;
    }

    /**
     * 获取可用存储
     */
    public static long getAvailStorage() {
        try {
            String storage = Environment.getExternalStorageState();
//存在MEDIA_MOUNTED
            if (storage.equals(Environment.MEDIA_MOUNTED)) {
                // readAvailSDCardSpace checks the state again and returns 0 if storage was
                // unmounted in between.
                return readAvailSDCardSpace();
            } else {
//不存在用内存
                return readAvailSystemSpace();
            }
        } catch (Exception e) {
            LogUtils.e("getAvailStorage fail: " + e.toString());
        }
        return 0;
    }

    /**
     * 获取总存储
     */
    private static long getTotalStorage() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return readTotalSDCardSpace();
        } else {
            return readTotalSystemSpace();
        }
    }

    /**
     * 获取内存可用空间
     */
    private static long readAvailSystemSpace() {
        // Measures the data partition, where the app's internal storage lives.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The product is taken in long; 1,000 free blocks of 4,096 bytes give 4,096,000 bytes /
        // 1024 = 4,000 KB.
        return availableBlocks * blockSize / 1024;
    }

    /**
     * 获取内存全部空间
     */
    private static long readTotalSystemSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize / 1024;
    }

    /**
     * 获取SD卡可用空间
     */
    private static long readAvailSDCardSpace() {
        long size = 0;
        String sdcard = Environment.getExternalStorageState();
        // Rechecks the mount state, so an unmount after the caller's check yields 0 rather than a
        // StatFs call.
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File ext = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(ext.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            size = availableBlocks * blockSize / 1024;
        }
        return size;
    }

    /**
     * 获取SD卡全部空间
     */
    private static long readTotalSDCardSpace() {
        long size = 0;
        String sdcard = Environment.getExternalStorageState();
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File ext = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(ext.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            size = totalBlocks * blockSize / 1024;
        }
        return size;
    }

    /**
     * close IO
     */
    public static void closeIO(Closeable closeable) {
        // Null is ignored and close() exceptions are swallowed, so callers can pass streams that
        // were never opened.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

}
