/*
 * Stand-in for Heytap (OPPO) push's manager (the vendor SDK can't be had). Heytap push is not
 * supported here: isSupportPush answers false and a registration fails with an error.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {

    private static final int CODE_NOT_SUPPORTED = -1;

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void init(Context context, boolean debug) {
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        callback.onError(CODE_NOT_SUPPORTED, "Heytap push is not supported on this device");
    }
}
