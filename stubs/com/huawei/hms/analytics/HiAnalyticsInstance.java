/*
 * Stand-in for HMS Analytics Kit's HiAnalyticsInstance (not served; no analytics server here).
 */
package com.huawei.hms.analytics;

public class HiAnalyticsInstance {
}
