/*
 * Process-wide switches of the forum: local logging through CCLog, and whether the page may hand
 * messages to the host through the bridge registered by SdkWebViewClient.
 */
package com.renletra.misc;

public class CCConfig {
    public static boolean LOG = false;
    public static boolean JS_INTERFACE_SUPPORTED = false;

    public static void setLogAgent(CCLog.CCLogInterface agent) {
        CCLog.setLogAgent(agent);
    }
}
