/*
 * Layout of the forum page that the window resizes (adjustResize) when the soft keyboard shows:
 * a height change at the same width is reported as the keyboard opening (smaller) or closing.
 */
package com.renletra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CCResizeLayout extends RelativeLayout {
    private CCResizeLayoutCallBack mCallBack;

    public CCResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCCResizeLayoutCallBack(CCResizeLayoutCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mCallBack != null && oldh != 0 && w == oldw && h != oldh) {
            mCallBack.onSoftInputStateChange(h < oldh, Math.abs(oldh - h));
        }
    }
}
