/*
 * Helpers of the picture preview: sampled decoding of a picture file within a size, the height
 * of the app's window, GIF detection from a file's header, and releasing the pictures of a page
 * view tree.
 */
package com.renletra.misc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CCUtility {

    /**
     * Decodes in two passes: the first, with inJustDecodeBounds, only reads the picture's size,
     * and the second decodes the pixels at the sample size found. If the file can't be read, the
     * first pass leaves both sizes at -1, the loop stops at 1, and the second decode returns null.
     */
    public static Bitmap decodeBitmapFromSDCard(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles the sample size until both sides fit. Example: 4000x3000 into 1080x1920 tries 1
        // (4000 too wide), then 2 (2000 still too wide), then 4, which gives about 1000x750.
        while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Uses the height of the window's visible display frame; an empty frame falls back to the
     * display's full height.
     */
    public static int getAppHeight(Activity activity) {
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        if (rect.height() > 0) {
            return rect.height();
        }
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean getIsGif(File file) {
        byte[] head = new byte[4];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // Both GIF87a and GIF89a files start with the bytes "GIF8". A file that is shorter
            // than four bytes, missing or unreadable gives false.
            return in.read(head) == head.length && "GIF8".equals(new String(head, "US-ASCII"));
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Takes the pictures off every ImageView of the tree and, with recycleBitmap, recycles them.
     */
    public static void recycleViewGroupAndChildViews(ViewGroup viewGroup, boolean recycleBitmap) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                recycleViewGroupAndChildViews((ViewGroup) child, recycleBitmap);
            } else if (child instanceof ImageView) {
                ImageView imageView = (ImageView) child;
                Drawable drawable = imageView.getDrawable();
                // The picture is taken off the view before its bitmap is recycled, so the view
                // never draws a recycled bitmap. Pass recycleBitmap only when no view outside this
                // tree shows the same bitmap.
                imageView.setImageDrawable(null);
                if (recycleBitmap && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
        }
    }
}
