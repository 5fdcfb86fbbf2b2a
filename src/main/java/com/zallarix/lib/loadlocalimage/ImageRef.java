/*
 * One request of the local image loader: show the file at filePath, decoded at about width x
 * height, in a view. Making a ref tags the view with the path, so a view bound to another file
 * since then no longer takes this result. The loader fills bm for the hand-over to the UI thread.
 */
package com.zallarix.lib.loadlocalimage;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

public class ImageRef {

    public final String filePath;
    public final int width;
    public final int height;
    public final WeakReference<View> imgReference;
    public final ReentrantLock lock = new ReentrantLock();

    public int compressQuality = 100;
    /**
     * 0 also keeps the bitmap in the application's memory cache; other types go to the disk cache
     * only.
     */
    public int imageType;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    public ImageLoadingListener imageLoadingListener;
    /**
     * Milliseconds the task waits before loading.
     */
    public long delayBeforeLoading;
    public Bitmap bm;

    public ImageRef(View view, String filePath, int width, int height) {
        this.filePath = filePath;
        this.width = width;
        this.height = height;
        this.imgReference = new WeakReference<View>(view);
        view.setTag(filePath);
    }

    public View getImageView() {
        return imgReference.get();
    }

    public String getMemoryCacheKey() {
        return StringUtils.getCacheImageKey(filePath, true, width, height);
    }

    public String getDiskCacheKey() {
        return getMemoryCacheKey();
    }
}
