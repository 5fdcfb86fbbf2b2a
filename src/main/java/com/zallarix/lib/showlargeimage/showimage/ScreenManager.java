/*
 * Screen size and dp to pixel conversion from the system display metrics, so it works without a
 * Context and can be used in static initialisers.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ScreenManager {

    private ScreenManager() {
    }

    public static int toDipValue(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics());
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    private static DisplayMetrics getMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }
}
