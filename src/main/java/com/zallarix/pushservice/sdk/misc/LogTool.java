/*
 * Routes the push SDK's log calls to one process-wide ILogger chosen at init. A class name saved
 * through setLogger in the shared preferences file is created by reflection; otherwise the
 * built-in XLogger writes through xlog. setDebugMode must run before init, because XLogger passes
 * the flag to the xlog setup and init logs it. Any call made before init is dropped. After its
 * first setup, XLogger prunes old log files so that at most 30 of this package's logs remain.
 */
package com.zallarix.pushservice.sdk.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mars.xlog.Log;
import com.tencent.mars.xlog.XLogManager;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * 日志
 */
public class LogTool {

    private static final String TAG = "ZallarixPushSDK";

    /**
     * Read only when XLogger first sets up xlog, so changing it later does not reconfigure an
     * XLogger that has already started.
     */
    private static boolean sDebugMode = false;
    /**
     * Part of XLogger's log file name prefix, so init assigns it before calling the logger's init.
     */
    private static String sProcessName;

    /**
     * Null until init. Every log method checks it and silently drops the message while it is null.
     */
    private static ILogger sLogger;

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void setDebugMode(boolean isDebug) {
        sDebugMode = isDebug;
    }

    /**
     * Stores the class name instead of setting a logger, so it only takes effect on a later init
     * and survives restarts. The class needs an accessible no-argument constructor.
     */
    public static void setLogger(Context context, String loggerName) {
        SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("KEY_LOG_NAME", loggerName);
        editor.commit();
    }

    /**
     * Creates the class saved by setLogger, or an XLogger when no name is stored or the class
     * cannot be found or created. The reflection failures are only printed, so a misspelled name
     * silently falls back to xlog.
     */
    private static ILogger getLogger(Context context) {
        SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        String loggerClassName = sp.getString("KEY_LOG_NAME", null);
        if (!TextUtils.isEmpty(loggerClassName)) {
            try {
                Class<?> loggerClass = Class.forName(loggerClassName);
                return (ILogger) loggerClass.newInstance();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        return new XLogger();
    }

    public static void init(Context context, String processName) {
        // Assigned before init runs on it, because XLogger.init logs through d(), which needs
        // sLogger set.
        sLogger = getLogger(context);
        sProcessName = processName;

        // Any Throwable from logger setup is swallowed so that binding continues. sLogger stays
        // assigned even if its init failed.
        try {
            sLogger.init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        d("logTool init, logout: " + sDebugMode + ", logger: "
                + sLogger.getClass().getName() + ", processName: " + sProcessName);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Each level method catches Throwable from the logger, so a faulty custom ILogger never breaks
     * the caller.
     */
    public static void i(String tag, String msg) {
        if (sLogger != null) {
            try {
                sLogger.info(tag, msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();;
            }
        }
    }

    public static void d(String tag, String msg) {
        if (sLogger != null) {
            try {
                sLogger.debug(tag, msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();;
            }
        }
    }

    public static void w(String tag, String msg) {
        if (sLogger != null) {
            try {
                sLogger.warn(tag, msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();;
            }
        }
    }

    public static void e(String tag, String msg) {
        if (sLogger != null) {
            try {
                sLogger.error(tag, msg);
            } catch (Throwable throwable) {
                throwable.printStackTrace();;
            }
        }
    }

    /**
     * Default logger writing under the external cache dir in push/logs/, with files prefixed
     * pushLog_, then the package name, then the process name.
     */
    private static class XLogger implements ILogger {
        /**
         * Static, so xlog is configured once per process however many XLogger instances init
         * creates. Later calls only log and return.
         */
        private static boolean hasInitXlog = false;

        @Override
        public void init(Context context) {
            if (hasInitXlog) {
                d("xlog initialized!");
                return;
            }
            // Set before setup, so a setup that throws is not retried by a later init.
            hasInitXlog = true;

            String packageName = context.getPackageName();
            String rootPath = context.getExternalCacheDir().getPath() + File.separator + "push";
            String logPath = rootPath + File.separator + "logs" + File.separator;
            String logFileNamePrefix = "pushLog_" + packageName + "_" + sProcessName;
            try {
                XLogManager.initXLog(sDebugMode, logPath, logFileNamePrefix, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            cleanLogCache(logPath, packageName);
        }

        @Override
        public void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        @Override
        public void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        @Override
        public void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        @Override
        public void error(String tag, String msg) {
            Log.e(tag, msg);
        }

        /**
         * Keeps the newest 30 files that start with pushLog_ and the package name. The prefix
         * leaves out the process name, so every process of the app shares the limit. For example,
         * with 35 matching files the list is sorted oldest first and the first 5 are deleted; with
         * 30 or fewer, nothing is deleted.
         */
        private static void cleanLogCache(String path, String packageName) {
            d("cleanLogCache path =" + path);
            File dir = new File(path);
            int maxLogFileNum = 30;
            String prefix = "pushLog_" + packageName;
            List<File> subFile = new LinkedList<File>();
            File[] childs = dir.listFiles();
            // listFiles returns null when the directory does not exist yet.
            if (childs == null || childs.length <= 0) {
                d("cleanLogCache directory is non-existent!");
                return;
            }

            for (File child : childs) {
                String fileName = child.getName();
                if (fileName.startsWith(prefix)) {
                    subFile.add(child);
                    d("find log file, fileName = " + fileName);
                }
            }

            if (subFile.size() < maxLogFileNum) {
                return;
            }

            // oldest first
            Collections.sort(subFile, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // The long difference is reduced to -1, 0 or 1 rather than cast to int, which
                    // could truncate large gaps and flip the sign.
                    long diff = o1.lastModified() - o2.lastModified();
                    if (diff > 0) {
                        return 1;
                    }
                    if (diff == 0) {
                        return 0;
                    }
                    return -1;
                }
            });

            // The bound is the number of excess files, and the oldest come first. A failed delete
            // is only logged, so the folder can stay above the limit until the next cleanup.
            for (int i = 0; i < subFile.size() - maxLogFileNum; i++) {
                if (subFile.get(i).delete()) {
                    d("delete success, fileName = " + subFile.get(i).getName());
                } else {
                    e("delete failed, fileName = " + subFile.get(i).getName());
                }
            }
        }
    }
}
