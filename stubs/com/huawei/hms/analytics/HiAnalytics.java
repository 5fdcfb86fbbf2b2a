/*
 * Stand-in for HMS Analytics Kit's HiAnalytics (not served): one analytics instance for the app,
 * logged under "HiAnalytics" when the kit's log is on.
 */
package com.huawei.hms.analytics;

import android.content.Context;
import android.util.Log;

public class HiAnalytics {
    private static HiAnalyticsInstance instance;

    public static synchronized HiAnalyticsInstance getInstance(Context context) {
        if (instance == null) {
            instance = new HiAnalyticsInstance();
            if (HiAnalyticsTools.logEnabled)
                Log.i("HiAnalytics", "instance created for " + context.getPackageName());
        }
        return instance;
    }
}
