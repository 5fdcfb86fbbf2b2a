/*
 * Static logging wrappers that forward to android.util.Log only while the debug flag is set. The
 * flag starts false, so nothing is logged until setDebug(true) is called. Every tag gets the
 * APP_NAME prefix.
 */
package com.zallarix.lib.logger;

import android.util.Log;

public class DLog {
    private static boolean debug = false;

    private static final String TAG = "BaseApplication";
    /**
     * With tag "Net", for example, entries are logged under "BaseApplication.Net".
     */
    private static final String APP_NAME = TAG + ".";

    public static void v(String tag, Object msg) {
        if (debug) {
            // String.valueOf lets a null msg log as "null" instead of throwing.
            Log.v(APP_NAME + tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, Object msg) {
        if (debug) {
            Log.d(APP_NAME + tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, Object msg) {
        if (debug) {
            Log.i(APP_NAME + tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, Object msg) {
        if (debug) {
            Log.w(APP_NAME + tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, Object msg) {
        if (debug) {
            Log.e(APP_NAME + tag, String.valueOf(msg));
        }
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        DLog.debug = debug;
    }

    /**
     * A compile-time constant, so isWriteToFile always returns false.
     */
    private static final boolean isWriteToFile = false;

    public static boolean isWriteToFile() {
        return isWriteToFile;
    }

    public static void wl(String tag, Object msg) {

    }

    public static void il(String tag, Object msg) {

    }

    public static void dl(String tag, Object msg) {

    }

    public static void el(String tag, Object msg) {

    }

}
