/*
 * The game's activity for Huawei analytics, set by Unity before it starts AnalyticsEntryActivity,
 * and the HiAnalytics instance that activity creates from it.
 */
package com.zallarix.hms.AnalyticsKit;

import android.app.Activity;

import com.huawei.hms.analytics.HiAnalyticsInstance;

public class Analytics {

    public static Activity mainActivity = null;

    public static HiAnalyticsInstance hiAnalyticsInstance = null;

}
