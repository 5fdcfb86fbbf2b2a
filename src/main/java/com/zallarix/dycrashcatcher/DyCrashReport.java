/*
 * Connects a native crash handler to Java. Loading the class loads the crashReport library. init
 * removes one trailing slash from the crash directory, builds a timestamp and passes both to
 * InstallJNI. During a crash the private jni methods serve as callbacks: one returns extra text
 * from CrashUploadMgr, and the other notifies the listener stored by setOnCrashListener.
 */
package com.zallarix.dycrashcatcher;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.OnCrashListener;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.Utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DyCrashReport {
    static {
        System.loadLibrary("crashReport");
    }

    private OnCrashListener mOnCrashListener;

    public void setOnCrashListener(OnCrashListener listener) {
        mOnCrashListener = listener;
    }

    public int init(String path) {
        // The fixed locale keeps the digits the same on every device. The string has six
        // dash-separated fields and is passed as the crash file name postfix.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.SIMPLIFIED_CHINESE);// 设置导出的文件名称
        Date date = new Date(System.currentTimeMillis());
        String dateStr = formatter.format(date);
        // Only one trailing slash is dropped, so "/a/b//" becomes "/a/b/". An empty path stays
        // empty, and a null path throws before the native call.
        int index = path.endsWith("/") ? path.length() - 1 : path.length();
        String newPath = path.substring(0, index);
        return InstallJNI(newPath, dateStr);
    }

    /**
     * crash初始化
     * @param crashDir 生成crash信息的目录
     * @param crashFilePostfix crash文件名的后缀
     */
    public native int InstallJNI(String crashDir, String crashFilePostfix);

    public native int CrashJNI();

    /**
     * crash反初始化
     */
    public native void UninstallJNI();

    /**
     * 发生crash时获取附加信息的回调
     */
    private String jniGetAppendInfoCallback() {
        LogUtils.d("jniGetAppendInfoCallback");
        return CrashUploadMgr.getInstance().getCrashInfoWhenCrashing();
    }

    /**
     * 发生crash的回调
     */
    private void jniOnCrashCallback(String excludeThreadNames) {
        LogUtils.d("jniOnCrashCallback");
        // The field is read once into a local, so a concurrent setOnCrashListener(null) cannot
        // clear it between the check and the call.
        OnCrashListener listener = mOnCrashListener;
        if (listener != null) {
            listener.onCrash(CrashProxy.CRASH_TYPE_NATIVE);
        }
    }

    /**
     *  获取堆栈信息
     * @param dmpPath dump文件路径
     */
    public static native String GetThreadsInfo(String dmpPath);
}
