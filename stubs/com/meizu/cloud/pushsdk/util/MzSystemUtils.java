/*
 * Stand-in for Meizu push's system check (the vendor SDK can't be had): Meizu push is never
 * supported here, so no device counts as a Meizu one.
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;

public class MzSystemUtils {

    public static boolean isBrandMeizu(Context context) {
        return false;
    }
}
