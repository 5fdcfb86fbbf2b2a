/*
 * Told after a crash was handled, with CrashProxy's type: 1 Java, 2 native, 3 ANR. Unity hands in
 * its own implementation through BuglySDKProxy.setOnCrashListener.
 */
package com.zallarix.crashsdk;

public interface OnCrashListener {
    void onCrash(int crashType);
}
