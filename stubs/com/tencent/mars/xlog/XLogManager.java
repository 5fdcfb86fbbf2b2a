/*
 * Stand-in for Tencent mars-xlog's setup (the native xlog library can't be had): there are no log
 * files, Log writes to android.util.Log, so setting up only notes where xlog would have written.
 */
package com.tencent.mars.xlog;

public class XLogManager {

    public static void initXLog(boolean debug, String logPath, String namePrefix, String pubKey) {
        android.util.Log.i("XLogManager", "xlog stand-in, logs go to logcat (not " + logPath + namePrefix + ")");
    }
}
