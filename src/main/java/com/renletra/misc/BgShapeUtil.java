/*
 * Rounded-rectangle backgrounds built in code, filled, optionally with a border.
 */
package com.renletra.misc;

import android.graphics.drawable.GradientDrawable;

public class BgShapeUtil {

    /**
     * The radius is in pixels and rounds all four corners; the fill is one solid color.
     */
    public static GradientDrawable drawRoundRect(int fillColor, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Builds the filled shape above, then adds a border whose width is in pixels.
     */
    public static GradientDrawable drawRoundRect(int fillColor, int radius, int strokeWidth, int strokeColor) {
        GradientDrawable drawable = drawRoundRect(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }
}
