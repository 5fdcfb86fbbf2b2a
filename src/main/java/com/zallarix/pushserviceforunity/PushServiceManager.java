/*
 * Serves as Unity's native entry point for push setup. It turns a flat list of flags and
 * credentials into a PushParam and then binds the push service with UnityPushEventHandler as the
 * event receiver. Init stores the caller's handler in the static EventHandler field, and
 * UnityPushEventHandler reads that field on every event. Init must therefore run before the
 * project handler can see any events.
 */
package com.zallarix.pushserviceforunity;

import android.app.Activity;
import android.util.Log;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.object.ZallarixPushClient;
import com.zallarix.pushservice.sdk.object.PushParam;
import com.unity3d.player.UnityPlayer;

public class PushServiceManager {

    /**
     * Shared with UnityPushEventHandler. While it is null, events still reach Unity through
     * UnitySendMessage but skip the project handler.
     */
    public static IEventHandler EventHandler = null;

    public static void Init(IEventHandler handler,
                            boolean bEnableFcm, boolean bEnableVivo, boolean bEnableHuawei,
                            String xiaomiAppId, String xiaomiAppKey, String meizuAppId,
                            String meizuAppKey, String oppoAppKey, String oppoSecret,
                            boolean bEnablePushMix, boolean bEnableDebug, boolean bEnableHms) {

        Log.d("~~~~~~PushService","原生层Init调用");

        EventHandler = handler;

        PushParam.Builder builder = new PushParam.Builder(getUnityActivity());

        if (bEnableFcm) {
            Log.d("~~~~~~PushService","bEnableFcm");
            builder.addFcmPush();
        }

        if (bEnableHms) {
            Log.d("~~~~~~PushService","bEnabelHms");
            builder.addHmsPush();
        }

        if (bEnableHuawei) {
            Log.d("~~~~~~PushService","bEnabelHuawei");
            // The flag passed is true only when bEnableHms is false, so the Huawei channel is
            // added differently depending on whether HMS was also added above.
            builder.addHuaweiPush(!bEnableHms);
        }

        // A channel that needs credentials is added only when both of its values are non-empty. If
        // either value is null or "", that channel is skipped without any error.
        if (!IsNullOrEmpty(xiaomiAppId) && !IsNullOrEmpty(xiaomiAppKey)) {
            Log.d("~~~~~~PushService","小米");
            builder.addXiaomiPush(xiaomiAppId,xiaomiAppKey);
        }

        if (!IsNullOrEmpty(meizuAppId) && !IsNullOrEmpty(meizuAppKey)) {
            Log.d("~~~~~~PushService","魅族");
            builder.addMeizuPush(meizuAppId, meizuAppKey);
        }

        if (!IsNullOrEmpty(oppoAppKey) && !IsNullOrEmpty(oppoSecret)) {
            Log.d("~~~~~~PushService","oppo");
            builder.addOppoPush(oppoAppKey,oppoSecret);
        }

        if (bEnableVivo) {
            Log.d("~~~~~~PushService","bEnableVivo");
            builder.addVivoPush();
        }

        Log.d("~~~~~~PushService mix", String.valueOf(bEnablePushMix));
        Log.d("~~~~~~PushService debug", String.valueOf(bEnableDebug));

        // These two settings are applied whatever the flags are, so passing false sets them off
        // explicitly rather than leaving the builder's defaults.
        builder.setEnablePushMix(bEnablePushMix);
        builder.setEnableOutTest(bEnableDebug);

        PushParam param = builder.build();

        Log.d("~~~~~~PushService","调用bindPushService");

        // Passes the handler class rather than an instance. The handler given to Init is reached
        // only through the static EventHandler set above.
        ZallarixPushClient.bindPushService(UnityPushEventHandler.class, param);
    }

    /**
     * Treats null and "" as empty. A whitespace-only string such as " " counts as present.
     */
    public static  boolean IsNullOrEmpty(String str) {
        if (str == null) {
            return true;
        }
        return  str.isEmpty();
    }

    public static String GetVersion() {
        return ZallarixPushProxy.getVersionName();
    }

    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }
}
