/*
 * Told once when a forum view closes.
 */
package com.renletra.misc;

public interface OnWebViewCloseCallBack {
    void callBack();
}
