/*
 * Gates all SDK logging behind a static switch that stays off until setEnableLog(true) is called;
 * messages go to the Android log under one tag, while exceptions are printed as stack traces
 * instead.
 */
package com.zallarix.dyanonymousidsdk;

import android.util.Log;

/**
 * 用于获取匿名ID的日志封装
 */
public class DyAIDLog {

    private static final String TAG = "DyAIDLog";
    private static boolean enableLog;


    private DyAIDLog() {
    }


    /**
     * 设置是否需要日志
     */
    public static void setEnableLog(boolean enableLog) {
        DyAIDLog.enableLog = enableLog;
    }


    /**
     * 输出verbose的日志
     */
    public static void v(Object object) {
        if (enableLog) {
                // Verbose messages are written at debug level.
                Log.d(TAG, "v: " + object.toString());
        }
    }


    /**
     * 输出error的日志
     */
    public static void e(Object object) {
        if (enableLog) {
            if (object instanceof Exception) {
                ((Exception) object).printStackTrace();
            } else {
                Log.e(TAG, "e: " + object.toString());
            }
        }
    }
}
