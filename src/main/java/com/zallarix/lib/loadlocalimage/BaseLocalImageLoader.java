/*
 * What every local image loader shares: the single instance, the disk cache of decoded bitmaps,
 * and the checks a task makes before it decodes: whether its view still wants this file, after
 * the delay the ref asks for.
 */
package com.zallarix.lib.loadlocalimage;

import android.view.View;

public abstract class BaseLocalImageLoader {

    protected static BaseLocalImageLoader imageManager;
    protected static DiskLruCache mDiskCache;

    public abstract void startLoadImage(ImageRef imageRef);

    public abstract void quit();

    /**
     * Nothing pauses this loader but quit, which interrupts its tasks: true when the task was
     * interrupted or is no longer wanted.
     */
    protected boolean waitIfPaused(ImageRef imageRef) {
        return Thread.currentThread().isInterrupted() || isTaskNotActual(imageRef);
    }

    /**
     * Waits the ref's delayBeforeLoading, if any; true when the task is no longer wanted after it.
     */
    protected boolean delayIfNeed(ImageRef imageRef) {
        if (imageRef.delayBeforeLoading <= 0) {
            return false;
        }
        try {
            Thread.sleep(imageRef.delayBeforeLoading);
        } catch (InterruptedException e) {
            return true;
        }
        return isTaskNotActual(imageRef);
    }

    /**
     * The view shows the bitmap now: the request lets go of it.
     */
    protected void cancelDisplayTaskFor(ImageRef imageRef) {
        imageRef.bm = null;
    }

    /**
     * Forgets the instance, so the next from() builds a new loader.
     */
    protected void stop() {
        imageManager = null;
    }

    /**
     * The view is gone, or bound to another file since the request was made.
     */
    private static boolean isTaskNotActual(ImageRef imageRef) {
        View view = imageRef.getImageView();
        return view == null || !imageRef.filePath.equals(view.getTag());
    }
}
