/*
 * Computes per-axis scale factors that fit an image to a screen while keeping its aspect ratio,
 * and from them the image's displayed size.
 */
package com.zallarix.lib.showlargeimage.utils;

public class ShowImageUtil {

    private ShowImageUtil() {
    }

    public static float[] computeScale(int imageWidth, int imageHeight, float screenWidth, float screenHeight) {
        // Non-positive sizes are forced to 0, so the float overload returns the neutral scale [1,
        // 1].
        if (imageWidth <= 0 || imageHeight <= 0) {
            imageWidth = 0;
            imageHeight = 0;
        }
        return computeScale((float) imageWidth, (float) imageHeight, screenWidth, screenHeight);
    }

    public static float[] computeScale(float imageWidth, float imageHeight, float screenWidth, float screenHeight) {
        float wscale = 1.0F;
        float hscale = 1.0F;
        float[] scaleList = new float[2];
        if (imageWidth != 0.0F && imageHeight != 0.0F) {
            // Images under three quarters of the screen on both axes, or over the screen on both,
            // are fitted to it. For example, 400x600 on 1080x1920 is portrait: 1080/400 = 2.7, and
            // 2.7*600 = 1620 still fits the height, so the scale is 2.7.
            if (imageWidth < screenWidth * 3.0F / 4.0F && imageHeight < screenHeight * 3.0F / 4.0F || imageWidth > screenWidth && imageHeight > screenHeight) {
                if (imageWidth < imageHeight) {
                    wscale = screenWidth / imageWidth;
                    if (wscale * imageHeight > screenHeight) {
                        wscale = screenHeight / imageHeight;
                    }

                    hscale = wscale;
                } else if (imageWidth > imageHeight) {
                    // The landscape case starts from the height and falls back to the width. For
                    // example, 600x400 on 1080x1920 gives 1920/400 = 4.8, but 4.8*600 exceeds
                    // 1080, so the scale becomes 1080/600 = 1.8.
                    hscale = screenHeight / imageHeight;
                    if (hscale * imageWidth > screenWidth) {
                        hscale = screenWidth / imageWidth;
                    }

                    wscale = hscale;
                } else {
                    // A square image scales to the shorter screen side.
                    float min = Math.min(screenHeight, screenWidth);
                    wscale = min / imageWidth;
                    hscale = min / imageHeight;
                }
            } else if (imageWidth > screenWidth) {
                wscale = screenWidth / imageWidth;
                hscale = wscale;
            } else if (imageHeight > screenHeight) {
                hscale = screenHeight / imageHeight;
                wscale = hscale;
            }

            scaleList[0] = wscale;
            scaleList[1] = hscale;
            return scaleList;
        } else {
            scaleList[0] = 1.0F;
            scaleList[1] = 1.0F;
            return scaleList;
        }
    }

    public static float[] computeScaleSize(float imageWidth, float imageHeight, float screenWidth, float screenHeight) {
        float[] scaleSize = new float[2];
        // Returns the scaled width and height; for example, 400x600 on 1080x1920 becomes
        // 1080x1620. A missing size falls back to the whole screen.
        if (imageWidth > 0.0F && imageHeight > 0.0F) {
            float[] imageSize = computeScale(imageWidth, imageHeight, screenWidth, screenHeight);
            scaleSize[0] = imageWidth * imageSize[0];
            scaleSize[1] = imageHeight * imageSize[1];
        } else {
            scaleSize[0] = screenWidth;
            scaleSize[1] = screenHeight;
        }

        return scaleSize;
    }
}
