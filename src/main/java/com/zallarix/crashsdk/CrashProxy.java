/*
 * Owns the three capture paths (Java uncaught-exception handler, native DyCrashReport and the ANR
 * thread) and starts them from init according to BuglyConfig flags, which must already be set.
 * init resolves and creates the crash directory first; if that fails it returns before installing
 * any handler or initialising CrashUploadMgr. The setters switch native and ANR capture at run
 * time and keep BuglyConfig.sIsCaptureCrash and sIsCaptureAnr in step, while one OnCrashListener
 * is passed to all three.
 */
package com.zallarix.crashsdk;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.dycrashcatcher.DyCrashReport;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

public class CrashProxy {
    public static final int CRASH_TYPE_JAVA = 1;
    public static final int CRASH_TYPE_NATIVE = 2;
    public static final int CRASH_TYPE_ANR = 3;
    private static final DyCrashHandler DY_CRASH_HANDLER = new DyCrashHandler();
    private static final DyCrashReport DY_CRASH_REPORT = new DyCrashReport();
    private static final AnrHandler ANR_HANDLER = new AnrHandler();
    /**
     * Shared by all three handlers; null until init runs.
     */
    public static String CRASH_DIR = null;
    private static boolean sIsNativeInit = false;

    public static void init(Context context, String crashDir) {
        if (!TextUtils.isEmpty(crashDir)) {
            CRASH_DIR = crashDir;
        } else {
            CRASH_DIR = FileUtil.getCrashPath(context);
        }

        if (!ExceptionHandler.createDir(CRASH_DIR)) {
            LogUtils.iAndCallback("CRASH_DIR createDir failed, dir is " + CRASH_DIR);
            return;
        }

        // Installed even when sIsCaptureCrash is false; the handler then skips writing the report
        // but still calls the listener and the previous default handler.
        DY_CRASH_HANDLER.setDefaultExceptionHandler();

        if (BuglyConfig.sIsCaptureCrash) {
            initNative();
        }

        if (BuglyConfig.sIsCaptureAnr) {
            ANR_HANDLER.initCaptureAnr();
        }

        CrashUploadMgr.getInstance().init(context);
    }

    /**
     * The flag keeps repeated init or setCrashCapture(true) calls from initialising the native
     * reporter twice.
     */
    private static synchronized void initNative() {
        if (sIsNativeInit) {
            return;
        }
        DY_CRASH_REPORT.init(CRASH_DIR);
        sIsNativeInit = true;
    }

    public static void testNativeCrash() {
        DY_CRASH_REPORT.CrashJNI();
    }

    public static void setCrashCapture(boolean isCapture) {
        // Acts only on a change: setCrashCapture(true) right after an init with capture on does
        // nothing.
        if (BuglyConfig.sIsCaptureCrash == isCapture) {
            return;
        }

        if (isCapture) {
            initNative();
        } else {
            DY_CRASH_REPORT.UninstallJNI();
            // Clearing the flag lets a later setCrashCapture(true) run DY_CRASH_REPORT.init again.
            sIsNativeInit = false;
        }
        BuglyConfig.sIsCaptureCrash = isCapture;
    }

    public static void anrCrashCapture(boolean isCapture) {
        if (BuglyConfig.sIsCaptureAnr == isCapture) {
            return;
        }

        LogUtils.d("AnrProxy setCrashCapture isCapture=" + isCapture);

        if (isCapture) {
            ANR_HANDLER.initCaptureAnr();
        } else {
            ANR_HANDLER.stopCaptureAnr();
        }
        BuglyConfig.sIsCaptureAnr = isCapture;
    }

    public static void setOnCrashListener(OnCrashListener onCrashListener) {
        DY_CRASH_HANDLER.setOnCrashListener(onCrashListener);
        DY_CRASH_REPORT.setOnCrashListener(onCrashListener);
        ANR_HANDLER.setOnCrashListener(onCrashListener);
    }

    public static String getSDKVersion() {
        return "2.8.8";
    }
}
