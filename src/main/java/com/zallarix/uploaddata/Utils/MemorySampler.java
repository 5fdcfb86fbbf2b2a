/*
 * Reads memory figures from Android APIs and /proc/meminfo. The units differ between methods: PSS
 * of the current process in MB, PSS of a given pid in KB, device free memory in MB, and device
 * total memory in KB, cached in a static field after the first read.
 */
package com.zallarix.uploaddata.Utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemorySampler {
    private static final String TAG = "MemorySampler";
    private static long sTotalMemo = 0;
    private static final MemorySampler sInstance = new MemorySampler();

    public static MemorySampler getInstance() {
        return sInstance;
    }

    /**
     * getTotalPss is in KB, so dividing gives MB; for example 153,600 KB gives 150.
     */
    public static int getMemory_app() {
        Debug.MemoryInfo memInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(memInfo);
        return memInfo.getTotalPss() / 1024;
    }

    public static int getMemory_app(int pid, Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] pidMemInfo = activityManager.getProcessMemoryInfo(new int[]{pid});
        // Only one pid is requested, so index 0 is its entry; the result stays in KB, unlike the
        // no-argument overload.
        return pidMemInfo[0].getTotalPss();
    }

    public static long getFreeMemory(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        if (activityManager != null) {
            activityManager.getMemoryInfo(memoryInfo);
        }
        // availMem is in bytes and is divided twice to get MB; with no ActivityManager the default
        // MemoryInfo gives 0.
        return memoryInfo.availMem / 1024 / 1024;
    }

    public static long getTotalMemory() {
        if (sTotalMemo == 0) {
            long totalMemory = -1;
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
                String line = reader.readLine();
                if (line != null) {
                    // The first line of /proc/meminfo is "MemTotal: <n> kB"; splitting on
                    // whitespace puts <n>, in KB, at index 1.
                    totalMemory = Integer.valueOf(line.split("\\s+")[1]).intValue();
                }
            } catch (IOException e) {
                LogUtils.e("MemorySampler, getTotalMemory exception = " + e);
            } finally {
                FileUtil.closeIO(reader);
            }
            // An IOException or an empty file stores -1, which is non-zero, so later calls return
            // -1 without reading the file again.
            sTotalMemo = totalMemory;
        }
        return sTotalMemo;
    }

}
