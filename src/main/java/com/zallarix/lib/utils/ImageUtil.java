/*
 * Bitmap helpers of the library: rounded corners, scaling to a target size, sampled decoding of
 * local files (reusing cached bitmap memory where one fits), bitmaps from assets, and saving a
 * browsed image to the phone's picture folder.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.view.View;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.base.MyLruMemoryCache;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.showlargeimage.showimage.OnImageInfo;
import com.zallarix.lib.showlargeimage.utils.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtil {

    private ImageUtil() {
    }

    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int cornerRadius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /**
     * The bitmap scaled to exactly the target size; the same bitmap when it already has that size
     * or the size is not positive.
     */
    public static Bitmap getBitmapWidthTargetSize(Bitmap bitmap, int targetWidth, int targetHeight) {
        if (targetWidth <= 0 || targetHeight <= 0
                || (bitmap.getWidth() == targetWidth && bitmap.getHeight() == targetHeight)) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }

    /**
     * Decodes a local image file sampled down by a power of two while it stays at least width x
     * height (no sampling when either is not positive), turned upright by its EXIF orientation if
     * rotate is set. The listener hears the start and a failure, with the given view; null is
     * returned on failure. compressQuality and imageType stay with the caller's request: decoding
     * does not use them.
     */
    public static Bitmap loadImage(String filePath, int width, int height, int compressQuality,
                                   ImageLoadingListener listener, int imageType, View view, boolean rotate) {
        if (listener != null) {
            listener.onLoadingStarted(filePath, view);
        }
        BitmapFactory.Options options = Utils.getBitmapSize(filePath);
        Bitmap bitmap = null;
        Throwable error = null;
        if (options.outWidth > 0 && options.outHeight > 0) {
            int sampleSize = 1;
            while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                    && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
            options.inSampleSize = sampleSize;
            MyLruMemoryCache.addInBitmapOptions(options);
            try {
                bitmap = BitmapFactory.decodeFile(filePath, options);
            } catch (Throwable e) {
                error = e;
            }
        }
        if (bitmap != null && rotate) {
            int degree = Utils.readPictureDegree(filePath);
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        }
        if (bitmap == null && listener != null) {
            listener.onLoadingFailed(filePath, view, new FailReason(
                    error instanceof OutOfMemoryError ? FailReason.FailType.OUT_OF_MEMORY
                            : FailReason.FailType.DECODING_ERROR, error));
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies the image's original (the loader's disk-cache file for it, or the local file) into
     * the saved-image folder, named after its URL so saving twice keeps one copy, and tells the
     * media scanner. Returns the saved path, or null when there is nothing to save or the copy
     * fails.
     */
    public static String savePhotoToPhone(Context context, OnImageInfo imageInfo) {
        String url = imageInfo == null ? null : imageInfo.getOriginalImageUrl();
        if (url == null) {
            return null;
        }
        File source = BaseApplication.getInstance().getFileFromDiskCache(UrlUtils.handleUrl(url, 1));
        if ((source == null || !source.exists()) && UrlUtils.isLocalPath(url)) {
            source = new File(url);
        }
        if (source == null || !source.isFile()) {
            return null;
        }
        String mimeType = Utils.getBitmapSize(source.getAbsolutePath()).outMimeType;
        String extension = mimeType == null ? "jpg" : mimeType.substring(mimeType.indexOf('/') + 1);
        try {
            File target = new File(FileManager.getSavedImagePath(), MD5.getMd5s(url) + "." + extension);
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            MediaScannerConnection.scanFile(context, new String[]{target.getAbsolutePath()}, null, null);
            return target.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
