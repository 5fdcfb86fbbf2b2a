/*
 * Java uncaught-exception handler that CrashProxy installs as the process default.
 */
package com.zallarix.crashsdk;

import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

public class DyCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler originalHandler = null;
    private OnCrashListener onCrashListener = null;

    DyCrashHandler() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Order is report, then listener, then the previous default handler, so the listener runs
        // before that handler gets the exception.
        if (BuglyConfig.sIsCaptureCrash) {
            ExceptionHandler.handleException(false, CrashProxy.CRASH_DIR, t, e);
        }

        if (onCrashListener != null) {
            onCrashListener.onCrash(CrashProxy.CRASH_TYPE_JAVA);
        }

        if (originalHandler != null) {
            originalHandler.uncaughtException(t, e);
        }
    }

    /**
     * 注册自己的java层异常处理程序
     */
    public void setDefaultExceptionHandler() {
        // Once a previous handler has been saved, repeat calls return here instead of replacing
        // the saved handler with this one.
        if (null != originalHandler)
            return;

        originalHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setOnCrashListener(OnCrashListener onCrashListener) {
        this.onCrashListener = onCrashListener;
    }
}
