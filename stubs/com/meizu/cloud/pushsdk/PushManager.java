/*
 * Stand-in for Meizu push's PushManager (the vendor SDK can't be had). Meizu push is not
 * supported here: nothing is registered, there is no push id and no status ever arrives.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
        Log.w("MeizuPush", "Meizu push is not supported on this device, nothing registered");
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
    }

    public static String getPushId(Context context) {
        return null;
    }
}
