/*
 * Stand-in for HMS Analytics Kit's HiAnalyticsTools (not served): enableLog turns on the kit's log.
 */
package com.huawei.hms.analytics;

public class HiAnalyticsTools {
    static boolean logEnabled = false;

    public static void enableLog() {
        logEnabled = true;
    }
}
