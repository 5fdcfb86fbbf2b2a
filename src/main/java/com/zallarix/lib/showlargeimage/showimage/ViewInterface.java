/*
 * The view the large-image screen shows an image in, as its loaders see it.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.graphics.Bitmap;

public interface ViewInterface {

    void setImageBitmap(Bitmap bitmap);
}
