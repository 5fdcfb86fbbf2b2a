/*
 * Tells whether the device is a Xiaomi one and which major MIUI version it runs, read from the
 * MIUI version property ("V11" gives 11); ShareActivity locks its share sheet to portrait from
 * MIUI 11 on.
 */
package com.selvetra.systemshare;

import android.os.Build;

import java.lang.reflect.Method;

public class XiaomiChecker {

    public static boolean isXiaomiDevice() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * -1 when the property is absent or holds no version number.
     */
    public static int miuiVersion() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String name = (String) get.invoke(null, "ro.miui.ui.version.name");
            return Integer.parseInt(name.replaceAll("\\D", ""));
        } catch (Exception e) {
            return -1;
        }
    }
}
