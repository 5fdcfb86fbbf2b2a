/*
 * Base page client of the forum web view. When CCConfig.JS_INTERFACE_SUPPORTED is on it registers
 * the bridge object "callbackweb2c": the page calls window.callbackweb2c.postMessage(data) and the
 * data reaches MainApp's OnWebCallBack (callback id 0) on the UI thread. clear takes the bridge off
 * the web view again when the forum closes.
 */
package com.renletra.misc;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renletra.core.MainApp;
import com.renletra.widget.JSKit;

public class SdkWebViewClient extends WebViewClient {
    public static final String JS_CALLBACK_NAME = "callbackweb2c";

    private static WebView sBridgeWebView;

    public SdkWebViewClient(WebView webView) {
        if (CCConfig.JS_INTERFACE_SUPPORTED) {
            webView.addJavascriptInterface(new JSKit(webView.getContext(), new JSKit.OnJsClickCallBack() {
                @Override
                public void onClickCallBack(String payload) {
                    OnWebCallBack callBack = MainApp.getWebCallback();
                    if (callBack != null) {
                        callBack.callback(0, payload);
                    }
                }
            }), JS_CALLBACK_NAME);
            sBridgeWebView = webView;
        }
    }

    public static void clear() {
        if (sBridgeWebView != null) {
            sBridgeWebView.removeJavascriptInterface(JS_CALLBACK_NAME);
            sBridgeWebView = null;
        }
    }
}
