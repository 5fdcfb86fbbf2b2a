/*
 * Black full-window frame that holds a page's full-screen video; it keeps touches from reaching
 * the forum below.
 */
package com.renletra.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class WebViewFullscreenHolder extends FrameLayout {
    public WebViewFullscreenHolder(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
