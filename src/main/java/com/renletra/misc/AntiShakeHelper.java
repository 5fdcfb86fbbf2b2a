/*
 * Drops repeated taps on the same view: a tap counts only when the previous counted one on that
 * view is at least the interval (default one second) ago.
 */
package com.renletra.misc;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class AntiShakeHelper {
    private static final long DEFAULT_INTERVAL = 1000;
    private static final Map<View, Long> sLastClickTimes = new WeakHashMap<View, Long>();

    public static boolean isValidClick(View view) {
        return isValidClick(view, DEFAULT_INTERVAL);
    }

    public static synchronized boolean isValidClick(View view, long interval) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClickTimes.get(view);
        if (last != null && now - last < interval) {
            return false;
        }
        sLastClickTimes.put(view, now);
        return true;
    }
}
