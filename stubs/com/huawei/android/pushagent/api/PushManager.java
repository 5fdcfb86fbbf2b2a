/*
 * Stand-in for the Huawei push agent's PushManager (the vendor SDK can't be had). The agent is
 * not supported here: no token is requested, so none ever arrives.
 */
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void requestToken(Context context) {
        Log.w("HuaweiPushAgent", "Huawei push agent is not supported on this device, no token");
    }

    public static void enableReceiveNotifyMsg(Context context, boolean enable) {
    }

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
