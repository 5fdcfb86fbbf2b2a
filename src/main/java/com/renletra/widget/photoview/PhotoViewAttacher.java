/*
 * The PhotoView library's attacher; the forum uses its listener types (OnPhotoTapListener).
 */
package com.renletra.widget.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {
    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
