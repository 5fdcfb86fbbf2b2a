/*
 * Loads local image files on a worker pool, caches the decoded bitmaps and hands each result back
 * to the main thread for display. startLoadImage lazily builds the pool, submits a LoadImageTask
 * and files its Future under the target view's Context, so cancelRequests can later cancel every
 * task for that Context. The task tries the disk cache first, decodes through ImageUtil.loadImage
 * on a miss, fills the caches, and posts message code 2 carrying the ImageRef with its bm set.
 * MyHandler receives that message on the main thread and shows the bitmap only if the view's tag
 * still equals the ref's filePath. The single instance comes from from(), which must be called on
 * the UI thread.
 */
package com.zallarix.lib.loadlocalimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.ImageUtil;
import com.nostra13.universalimageloader.core.imageaware.MyImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantLock;

public class LocalImageLoader extends BaseLocalImageLoader {

    public static final int THREAD_POOL_SIZE = 5;
    private ExecutorService executor;

    /**
     * Keyed weakly by Context, so an entry goes away once its Context is collected. Futures are
     * held weakly so finished tasks are not kept alive by the list; only cancelRequests reads it.
     */
    private final Map<Context, List<WeakReference<Future<?>>>> requestMap =
            new WeakHashMap<Context, List<WeakReference<Future<?>>>>();

    /**
     * Built with the no-argument Handler constructor, so it binds to the Looper of the
     * constructing thread; from() enforces that this is the main thread.
     */
    private Handler mImageManagerHandler = new MyHandler(this);

    /**
     * 任务
     */
    private static class LoadImageTask implements Runnable {

        private ImageRef imageRef;

        /**
         * Held weakly so tasks still queued in the pool do not keep the loader alive.
         */
        private WeakReference<LocalImageLoader> refImageLoader;

        public LoadImageTask(LocalImageLoader imageManager, ImageRef imageRef) {
            super();
            this.imageRef = imageRef;
            this.refImageLoader = new WeakReference<LocalImageLoader>(imageManager);
        }

        @Override
        public void run() {
            LocalImageLoader imageLoader = refImageLoader.get();
            // If the loader is gone or either check returns true, the task ends without posting a
            // message, so no listener callback fires for this ref.
            if (imageLoader ==null || imageLoader.waitIfPaused(imageRef) || imageLoader.delayIfNeed(imageRef)) {
                return;
            }
            final ReentrantLock loadFromUriLock = imageRef.lock;
            // The lock object belongs to the ImageRef, so tasks that share it decode one at a time
            // instead of in parallel.
            loadFromUriLock.lock();
            try {
                Bitmap bmp = null;
                // On a disk-cache hit no file decode happens; the bitmap still goes through the
                // memory-cache and posting steps below.
                if (mDiskCache.containsKey(imageRef.getDiskCacheKey())) {
                    bmp = mDiskCache.get(imageRef.getDiskCacheKey());
                }
                if (null == bmp) {
                    // Decodes at the ref's requested width, height and quality; the listener and
                    // imageType are passed through to ImageUtil.
                    bmp = ImageUtil.loadImage(imageRef.filePath, imageRef.width,
                            imageRef.height, imageRef.compressQuality,
                            imageRef.imageLoadingListener,
                            imageRef.imageType, null,false);
                }
                if (null != bmp && !bmp.isRecycled()) {
                    // Only imageType 0 is placed in the application memory cache; other types are
                    // cached on disk only.
                    if (imageRef.imageType == 0) {
                        BaseApplication.getInstance().putBitmap(imageRef.getMemoryCacheKey(), bmp);
                    }
                    if (!mDiskCache.containsKey(imageRef.getDiskCacheKey())) {
                        mDiskCache.put(imageRef.getDiskCacheKey(), bmp);
                    }
                }
                // The message is sent even when bmp is null; the handler then shows nothing and
                // calls no listener if the tag still matches.
                if (imageLoader.mImageManagerHandler != null) {
                    imageRef.bm=bmp;
                    Message m = imageLoader.mImageManagerHandler.obtainMessage(
                            2, imageRef);
                    m.arg2 = imageRef.imageType;
                    imageLoader.mImageManagerHandler.sendMessage(m);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                loadFromUriLock.unlock();
            }
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<LocalImageLoader> reference;

        public MyHandler(LocalImageLoader imageManager) {
            reference = new WeakReference<LocalImageLoader>(imageManager);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null && msg.what == 2) {
                ImageRef imageRef = (ImageRef) msg.obj;
                // The view was collected while loading, so the result is dropped with no callback.
                if (imageRef.imgReference.get() == null) {
                    return;
                }
                Bitmap bitmap = imageRef.bm;
                // The view may have been rebound to another path during the load. The tag must be
                // a String or null; a null tag fails equals and is treated as cancelled.
                if (imageRef.imgReference.get() == null
                        || !imageRef.filePath.equals((String) (imageRef.getImageView()
                                .getTag()))) {
                    if (imageRef.imageLoadingListener != null) {
                        imageRef.imageLoadingListener.onLoadingCancelled(
                                imageRef.filePath, imageRef.getImageView());
                    }
                } else {
                    if (null != bitmap && !bitmap.isRecycled()) {
                        View imageView = imageRef.getImageView();
                        // A plain ImageView also gets the ref's scaleType. Any other view type
                        // receives no bitmap, yet onLoadingComplete is still called.
                        if (imageView instanceof ImageView) {
                            ImageView imageView1 = (ImageView) imageView;
                            imageView1.setScaleType(imageRef.scaleType);
                            imageView1.setImageBitmap(bitmap);
                        } else if (imageView instanceof MyImageView) {
                            MyImageView imageView1 = (MyImageView) imageView;
                            imageView1.setImageBitmap(bitmap);
                        }
                        if (reference.get() != null) {
                            reference.get().cancelDisplayTaskFor(imageRef);
                        }
                        if (imageRef.imageLoadingListener != null) {
                            imageRef.imageLoadingListener.onLoadingComplete(
                                    imageRef.filePath, imageRef.getImageView(),
                                    bitmap);
                        }
                    }
                }
            }
        }
    }

    /**
     * Private so instances come only from from(); opens the disk cache at the local picture path
     * with the given size limit.
     */
    private LocalImageLoader(Context context) {
        mDiskCache = DiskLruCache.openCache(context, new File(
                FileManager.getLocalPicCachePath()), 20971520L);// 初始化缓存文件
    }

    public static LocalImageLoader from(Context context) {
        // Keeping creation on the main thread lets mImageManagerHandler bind to the main Looper
        // and keeps the unsynchronized singleton check single-threaded.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Cannot instantiate outside UI thread.");
        }
        // imageManager is a static field of the base class. The application context is stored so
        // no Activity is retained, and the context passed on later calls is ignored.
        if (imageManager == null) {
            imageManager = new LocalImageLoader(context.getApplicationContext());
        }
        return (LocalImageLoader) imageManager;
    }

    @Override
    public void startLoadImage(ImageRef imageRef) {
        createExecutor();
        Future<?> future = executor.submit(new LoadImageTask(this, imageRef));
        addRequest(imageRef, future);
    }
    
    /**
     * If the view is already collected or has no Context, the Future is not recorded; the task
     * still runs but cancelRequests can never reach it.
     */
    private void addRequest(ImageRef imageRef, Future<?> future) {
        
        Context ctx = null;
        if (imageRef.imgReference.get() != null) {
            ctx = imageRef.imgReference.get().getContext();
        }
        if (ctx != null) {
            List<WeakReference<Future<?>>> list = requestMap.get(ctx);
            if (list == null) {
                list = new LinkedList<WeakReference<Future<?>>>();
                requestMap.put(ctx, list);
            }
            list.add(new WeakReference<Future<?>>(future));
        }
    }
    
    /**
     * Pool size is THREAD_POOL_SIZE below that many cores, otherwise cores plus half the cores. For
     * example, 4 cores gives 5 threads, 5 cores gives 5/2+5=7, and 8 cores gives 12. A new pool is
     * built after quit has shut the old one down.
     */
    private void createExecutor() {
        if (executor == null || executor.isShutdown()) {
            int cpuCount = BaseApplication.getNumCores();
            int halfCpuCount = cpuCount/2;
            int maxSize = THREAD_POOL_SIZE;
            if (cpuCount >= THREAD_POOL_SIZE) {
                maxSize = halfCpuCount + cpuCount;
            }
            executor = Executors.newFixedThreadPool(maxSize);
        }
    }

    @Override
    public void quit() {
        if (executor != null) {
            executor.shutdownNow();
        }
        super.stop();
    }

    /**
     * Cancel the tasks related to the given context.
     */
    public void cancelRequests(Context context, boolean mayInterruptIfRunning) {
        // Futures already collected are skipped. The Context's entry is removed either way, so a
        // second call for the same Context does nothing.
        List<WeakReference<Future<?>>> list = requestMap.get(context);
        if (list != null) {
            for (WeakReference<Future<?>> ref : list) {
                Future<?> f = ref.get();
                if (f != null) {
                    f.cancel(mayInterruptIfRunning);
                }
            }
        }
        requestMap.remove(context);
    }
}
