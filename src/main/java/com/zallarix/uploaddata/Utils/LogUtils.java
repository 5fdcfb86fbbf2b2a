/*
 * Wraps android.util.Log with one fixed tag: d, w, i and debug log only when SDKConfig.DEBUG is
 * true, e always logs, and iAndCallback also forwards the tagged message to one static listener.
 */
package com.zallarix.uploaddata.Utils;

import android.util.Log;

import com.zallarix.uploaddata.upload.misc.SDKConfig;

public class LogUtils {
    public static final String TAG = "BuglySdk";
    /**
     * Holds a single listener; each set replaces the previous one, and null turns forwarding off.
     */
    private static OnLogListener onLogListener;

    public static void setOnLogListener(LogUtils.OnLogListener listener) {
        onLogListener = listener;
    }

    private static void onLog(String log) {
        // Null messages are not forwarded, so the listener never receives null.
        if (onLogListener != null && log != null) {
            onLogListener.onLog(log);
        }
    }

    public static void d(String msg) {
        if (SDKConfig.DEBUG) {
            Log.d("BuglySdk", msg);
        }
    }

    public static void e(String msg) {
        Log.e("BuglySdk", msg);
    }

    public static void w(String msg) {
        if (SDKConfig.DEBUG) {
            Log.w("BuglySdk", msg);
        }
    }

    public static void i(String msg) {
        if (SDKConfig.DEBUG) {
            Log.i("BuglySdk", msg);
        }
    }

    public static void debug(String msg) {
        if (SDKConfig.DEBUG) {
            Log.d("BuglySdk", msg);
        }
    }

    public static void iAndCallback(String msg) {
        i(msg);
        onLog("BuglySdk: " + msg);
    }

    public interface OnLogListener {
        void onLog(String msg);
    }
}
