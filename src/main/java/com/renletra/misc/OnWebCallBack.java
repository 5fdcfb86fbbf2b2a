/*
 * Receives the messages the page posts through the bridge that SdkWebViewClient registers.
 */
package com.renletra.misc;

public interface OnWebCallBack {
    void callback(int callbackId, Object data);
}
