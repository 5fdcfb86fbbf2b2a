/*
 * Receives the pictures chosen in the album or the system picker: file paths, or content URI
 * strings where there is no path.
 */
package com.renletra.misc;

import java.util.List;

public interface OnWebViewSelectBitmapCallBack {
    void callBack(List<String> paths);
}
