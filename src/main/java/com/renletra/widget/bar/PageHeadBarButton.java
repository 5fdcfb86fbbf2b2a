/*
 * A right-hand button of PageHeadBar: an image and a text, one of which is shown.
 */
package com.renletra.widget.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Both children fill the whole frame and start visible. The text is added last, so it draws over
 * the image when both are shown.
 */
public class PageHeadBarButton extends FrameLayout {
    private final ImageView mImage;
    private final TextView mText;

    public PageHeadBarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImage = new ImageView(context);
        // CENTER does not scale the image: it is centred, and it is cropped when it is larger than
        // the button.
        mImage.setScaleType(ImageView.ScaleType.CENTER);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        addView(mText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void displayImage(boolean show) {
        // GONE rather than INVISIBLE, so a hidden child takes no part in the frame's measurement.
        mImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void displayText(boolean show) {
        mText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int resId) {
        mImage.setImageResource(resId);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }
}
