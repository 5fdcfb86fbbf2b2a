/*
 * Wraps the application's shared Universal Image Loader instance in static helpers that either
 * display an image into an ImageView or hand the loaded image to a listener. Every overload ends
 * in one of three full calls. Each of these passes the url through UrlUtils.handleUrl with a load
 * type, 0 for normal loads and 1 for original loads, and attaches a DisplayImageOptions taken from
 * a static cache. The caches are filled on first use and never cleared, so options built once for
 * a key are reused for the life of the process.
 */
package com.zallarix.lib.showlargeimage.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.utils.UrlUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public class ImageLoaderHelper {

    private static DisplayImageOptions originalOptions;
    /**
     * Cache of built options. Entries keyed by placeholder id come from the placeholder overload,
     * and negative keys come from the type-only overload, so the two kinds stay apart whenever the
     * placeholder id and the type are non-negative.
     */
    private static final SparseArray<DisplayImageOptions> displayImageOptions = new SparseArray<>();

    private ImageLoaderHelper() {
    }

    /**
     * The shortest overload passes no listener, no progress listener and load type 0.
     */
    public static void displayImage(String url, ImageView imageView, int placeHolder) {
        displayImage(url, imageView, placeHolder, null);
    }

    public static void displayImage(String url, ImageView imageView, int placeHolder,
                                    ImageLoadingListener listener) {
        displayImage(url, imageView, placeHolder, listener, null);
    }

    public static void displayImage(String url, ImageView imageView, int placeHolder,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progressListener) {
        displayImage(url, imageView, placeHolder, listener, progressListener, 0);
    }

    public static void displayImage(String url, ImageView imageView, int placeHolder,
                                    ImageLoadingListener listener, ImageLoadingProgressListener progressListener, int loadImageType) {
        // The options come from the placeholder cache, so the placeholder shows while loading, on
        // failure and for an empty url.
        BaseApplication.getInstance().imageLoader.displayImage(UrlUtils.handleUrl(url, loadImageType), imageView,
                generateOptions(loadImageType, placeHolder), listener, progressListener);
    }

    public static void loadImage(String url, ImageSize targetSize, int placeHolder, ImageLoadingListener imageLoadingListener) {
        loadImage(url, targetSize, placeHolder, imageLoadingListener, null);
    }

    public static void loadImage(String url, ImageSize targetSize, int placeHolder, ImageLoadingListener imageLoadingListener,
                                 ImageLoadingProgressListener progressListener) {
        BaseApplication.getInstance().imageLoader.loadImage(UrlUtils.handleUrl(url, 0), targetSize,
                generateOptions(0, placeHolder), imageLoadingListener, progressListener);
    }

    public static void loadOrigImage(String url, ImageSize targetSize, int placeHolder, ImageLoadingListener imageLoadingListener) {
        loadOrigImage(url, targetSize, placeHolder, imageLoadingListener, null);
    }

    public static void loadOrigImage(String url, ImageSize targetSize, int placeHolder, ImageLoadingListener imageLoadingListener,
                                     ImageLoadingProgressListener progressListener) {
        // Original loads use the single shared original options, with load type 1 for the url.
        BaseApplication.getInstance().imageLoader.loadImage(UrlUtils.handleUrl(url, 1), targetSize, generateOriginalOptions(1), imageLoadingListener, progressListener);
    }

    public static boolean isLocalImagePath(String imagePath) {
        // Any non-empty string that begins with the file separator, such as /sdcard/a.jpg, counts
        // as a local path; null or empty gives false.
        return TextUtils.isEmpty(imagePath) ? false : imagePath.startsWith(File.separator);
    }

    private static DisplayImageOptions.Builder createBuilder() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Memory and disc caching are both on, and considerExifParams lets the loader apply EXIF
        // orientation. RGB_565 stores 2 bytes per pixel with no alpha, half of ARGB_8888.
        builder.cacheInMemory(true);
        builder.cacheOnDisc(true);
        builder.considerExifParams(true);
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.imageScaleType(ImageScaleType.EXACTLY);
        return builder;
    }

    private static DisplayImageOptions generateOptions(int loadImageType, int placeHolder) {
        // The lookup uses the placeholder id alone, so later calls with that id get the same
        // instance.
        DisplayImageOptions options = displayImageOptions.get(placeHolder);
        if (options == null) {
            options = createBuilder().showImageForEmptyUri(placeHolder).showImageOnFail(placeHolder).showImageOnLoading(placeHolder).build();
            displayImageOptions.put(placeHolder, options);
        }
        return options;
    }

    private static DisplayImageOptions generateOptions(int loadImageType) {
        // Maps type 0 to key -1 and type 1 to key -2, which keeps these keys negative.
        int index = -1 - loadImageType;
        DisplayImageOptions options = displayImageOptions.get(index);
        if (options == null) {
            options = createBuilder().build();
            displayImageOptions.put(index, options);
        }
        return options;
    }

    private static DisplayImageOptions generateOriginalOptions(int loadOrigImageType) {
        // Built once and shared by every original load.
        if (originalOptions == null) {
            originalOptions = createBuilder().build();
        }
        return originalOptions;
    }
}
