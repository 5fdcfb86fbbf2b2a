/*
 * The report of a blocked main thread: a Throwable whose stack trace is the main thread's stack at
 * the moment the watchdog gave up waiting, so ExceptionHandler writes where the main thread hangs.
 */
package com.zallarix.crashsdk.anr;

import android.os.Looper;

public class ANRError extends Error {
    private static final long serialVersionUID = 1L;

    ANRError(long timeoutMs) {
        super("Application Not Responding for at least " + timeoutMs + " ms");
        setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
    }
}
