/*
 * Tells the device's maker from Build.MANUFACTURER and Build.BRAND, so that each vendor client
 * claims only its own devices, and reads system properties through the framework's hidden
 * SystemProperties class, giving the default back when the read fails.
 */
package com.zallarix.dyanonymousidsdk;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 判断手机厂商及读取系统属性
 */
public class DyAIDRom {

    private DyAIDRom() {
    }

    public static boolean isHuawei() {
        return isMaker("huawei", "honor");
    }

    public static boolean isXiaomi() {
        return isMaker("xiaomi", "redmi");
    }

    public static boolean isOppo() {
        return isMaker("oppo", "realme");
    }

    public static boolean isOnePlus() {
        return isMaker("oneplus");
    }

    public static boolean isVivo() {
        return isMaker("vivo");
    }

    public static boolean isMeizu() {
        return isMaker("meizu");
    }

    public static boolean isSamsung() {
        return isMaker("samsung");
    }

    // A sub-brand may stand in either field (a Redmi phone reports maker Xiaomi, brand Redmi).
    private static boolean isMaker(String... names) {
        for (String name : names) {
            if (name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 读取系统属性，失败时返回默认值
     */
    public static String sysProperty(String key, String defValue) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, defValue);
        } catch (Exception e) {
            DyAIDLog.e(e);
            return defValue;
        }
    }
}
