/*
 * One JavaScript bridge object of the forum page. The page calls
 * window.<name>.postMessage(jsonString); the payload is handed to the callback on the UI thread.
 */
package com.renletra.widget;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

public class JSKit {
    private final Handler mHandler;
    private final OnJsClickCallBack mCallBack;

    public interface OnJsClickCallBack {
        void onClickCallBack(String payload);
    }

    public JSKit(Context context, OnJsClickCallBack callBack) {
        mHandler = new Handler(context.getMainLooper());
        mCallBack = callBack;
    }

    @JavascriptInterface
    public void postMessage(final String payload) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallBack.onClickCallBack(payload);
            }
        });
    }
}
