/*
 * Starts at most one ANRCaptureThread and hands each ANRError it reports to
 * ExceptionHandler.handleException with CrashProxy.CRASH_DIR, then tells the crash listener with
 * CRASH_TYPE_ANR.
 */
package com.zallarix.crashsdk;

import com.zallarix.crashsdk.anr.ANRCaptureThread;
import com.zallarix.crashsdk.anr.ANRError;

public class AnrHandler {
    private ANRCaptureThread mANRCaptureThread = null;
    private boolean mIsAnrCaptureInit = false;
    private OnCrashListener mOnCrashListener = null;

    /**
     * Synchronized with the init flag so two callers cannot start two threads; stopCaptureAnr
     * clears the flag so a later call starts a fresh thread.
     */
    public synchronized void initCaptureAnr() {
        if (mIsAnrCaptureInit) {
            return;
        }

        mANRCaptureThread = new ANRCaptureThread();
        mANRCaptureThread.setANRListener(new ANRCaptureThread.ANRListener() {
            @Override
            public void onAppNotResponding(ANRError anrError) {
                ExceptionHandler.handleException(true, CrashProxy.CRASH_DIR, null, anrError);
                // The listener is read when the ANR fires, so one set after the thread started is
                // still called.
                if (mOnCrashListener != null) {
                    mOnCrashListener.onCrash(CrashProxy.CRASH_TYPE_ANR);
                }
            }
        });
        mANRCaptureThread.start();
        mIsAnrCaptureInit = true;
    }

    public void setOnCrashListener(OnCrashListener onCrashListener) {
        mOnCrashListener = onCrashListener;
    }

    public void stopCaptureAnr() {
        if (mANRCaptureThread != null) {
            mANRCaptureThread.stopCaptureAnr();
        }
        mIsAnrCaptureInit = false;
    }
}
