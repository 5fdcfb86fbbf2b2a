/*
 * Stand-in for Xiaomi MiPush's client (the vendor SDK can't be had). Registration is not
 * supported here: nothing is registered and no register result ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        Log.w("MiPushClient", "MiPush is not supported on this device, nothing registered");
    }
}
