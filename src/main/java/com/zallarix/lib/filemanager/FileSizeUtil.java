/*
 * Reports free space on shared external storage and formats byte counts as KB, M or G strings.
 * Free space comes back as ERROR (-1) when storage is not mounted, and byteToOther truncates its
 * value to two decimals.
 */
package com.zallarix.lib.filemanager;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class FileSizeUtil {

    /**
     * Sentinel returned instead of a size when storage is unavailable.
     */
    private static final int ERROR = -1;

    /**
     * 返回外存可用容量
     */
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Block size and available block count are stored as long, so their product is
            // computed in long and does not overflow on large volumes.
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            return ERROR;
        }
    }

    private static boolean externalMemoryAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

    }

    /**
     * Thresholds use powers of 1024: below 1 MiB shows KB, below 1 GiB shows M, and anything
     * larger shows G.
     */
    public static String byteToOther(long bytes) {
        String size;
        if (bytes < 1024 * 1024) {
            //byte单位转换为KB单位

            double rest = bytes/(double)1024;
            // Truncates to two decimals rather than rounding. 1536 bytes gives 1.5, shown as
            // "1.5KB"; 2047 bytes gives 1.999, shown as "1.99KB". Passing ERROR (-1) yields
            // "0.0KB".
            rest = (int)(rest*100)/(double)100;
            size = rest + "KB";
        } else {
            if (bytes < 1024 * 1024 * 1024) {
                //byte单位转换为MB单位
                double rest = bytes/(double)(1024 * 1024);
                rest = (int)(rest*100)/(double)100;
                size = rest + "M";
            } else {
                //byte单位转换为GB单位
                double rest = bytes/(double)(1024 * 1024 * 1024);
                rest = (int)(rest*100)/(double)100;
                size = rest + "G";
            }
        }
        return size;
    }
}
