/*
 * Watchdog for the main thread. It posts a tick to the main looper and waits about 5 s; when the
 * tick has not run by then, the main thread is blocked and the listener gets one ANRError. While
 * the main thread stays blocked no further tick is posted and nothing more is reported; once the
 * tick has run, watching starts over, so a later block is reported again.
 */
package com.zallarix.crashsdk.anr;

import android.os.Handler;
import android.os.Looper;

import com.zallarix.uploaddata.Utils.LogUtils;

public class ANRCaptureThread extends Thread {
    private static final long TIMEOUT_MS = 5000;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile ANRListener mANRListener = null;
    private volatile boolean mIsStopped = false;
    private volatile boolean mTicked = true;

    private final Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            mTicked = true;
        }
    };

    public ANRCaptureThread() {
        super("ANRCaptureThread");
        setDaemon(true);
    }

    public void setANRListener(ANRListener listener) {
        mANRListener = listener;
    }

    public void stopCaptureAnr() {
        mIsStopped = true;
        interrupt();
    }

    @Override
    public void run() {
        boolean isReported = false;
        while (!mIsStopped) {
            // A new tick goes out only after the last one ran.
            if (mTicked) {
                mTicked = false;
                isReported = false;
                mMainHandler.post(mTicker);
            }
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                break;
            }
            if (!mTicked && !isReported && !mIsStopped) {
                isReported = true;
                LogUtils.d("ANRCaptureThread, main thread blocked");
                ANRListener listener = mANRListener;
                if (listener != null) {
                    listener.onAppNotResponding(new ANRError(TIMEOUT_MS));
                }
            }
        }
        mMainHandler.removeCallbacks(mTicker);
    }

    public interface ANRListener {
        void onAppNotResponding(ANRError anrError);
    }
}
