/*
 * Size of the area the forum is shown in (set by ForumView.onShow; the display size until then)
 * and dp to pixel conversion.
 */
package com.renletra.misc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

public class CCScreenInfo {
    private static int sScreenWidth = 0;
    private static int sScreenHeight = 0;

    public static void init(Activity activity, int width, int height) {
        sScreenWidth = width;
        sScreenHeight = height;
    }

    public static int getScreenWidth() {
        return sScreenWidth > 0 ? sScreenWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return sScreenHeight > 0 ? sScreenHeight : Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int dipToPixel(int dip, Context context) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
