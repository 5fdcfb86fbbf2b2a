/*
 * Shows short toasts through one shared Toast built from the application context, so each new
 * message replaces the text of the one on screen. The overloads turn a string resource or a
 * reference view into text, gravity and offsets, and all of them end in the four-argument show.
 */
package com.zallarix.lib.utils;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;

public class ZallarixToast {
    private static Toast toast;
    private static int defaultYOffset = ScreenManager.toDipValue(50.0F);
    private static int defaultYTopOffset = ScreenManager.toDipValue(100.0F);
    private static int[] location = new int[2];

    public static void show(int resId) {
        String msg = BaseApplication.getInstance().getApplication().getResources().getString(resId);
        show(msg);
    }

    public static void show(String text) {
        show(text, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, defaultYOffset);
    }

    public static void show(int resId, View referenceView) {
        String msg = BaseApplication.getInstance().getApplication().getResources().getString(resId);
        show(msg, referenceView);
    }

    /**
     * Places the toast's top-left corner at the reference view's left edge, just below the view. A
     * view at window position (40, 300) with a measured height of 60 gives offsets 40 and 360.
     */
    public static void show(String text, View referenceView) {
        referenceView.getLocationInWindow(location);
        show(text, Gravity.LEFT | Gravity.TOP, location[0], location[1] + referenceView.getMeasuredHeight());
    }

    /**
     * TOP is added to the caller's gravity so that the y offset, the view's bottom edge, is
     * measured from the top.
     */
    public static void show(String text, int gravity, View referenceView) {
        referenceView.getLocationInWindow(location);
        show(text, gravity | Gravity.TOP, location[0], location[1] + referenceView.getMeasuredHeight());
    }

    public static void showAtTop(int resId) {
        String msg = BaseApplication.getInstance().getApplication().getResources().getString(resId);
        showAtTop(msg);
    }

    public static void showAtTop(String text) {
        show(text, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, defaultYTopOffset);
    }

    public static void show(String text, int gravity, int xOffset, int yOffset) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(BaseApplication.getInstance().getApplication(), text, Toast.LENGTH_SHORT);
        } else {
            toast.setText(text);
        }
        toast.setGravity(gravity, xOffset, yOffset);
        toast.show();
    }

}
