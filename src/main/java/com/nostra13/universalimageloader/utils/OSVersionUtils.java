/*
 * Platform level checks used by the memory cache to pick how bitmaps are sized and reused.
 */
package com.nostra13.universalimageloader.utils;

import android.os.Build;

public class OSVersionUtils {

    private OSVersionUtils() {
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
