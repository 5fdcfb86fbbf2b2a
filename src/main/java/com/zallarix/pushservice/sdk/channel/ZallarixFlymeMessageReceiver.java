/*
 * Subclass of the vendor SDK's MzPushMessageReceiver. The registration status callback is the one
 * that feeds the SDK: it appends MZ_TOKEN_SUFFIX to the push id to form a device id and reports it
 * through ZallarixPushProxy.onBindApplicationSuccess. Every other callback, including message
 * arrival, pass-through status and subscription results, only logs. onUpdateNotificationBuilder
 * leaves the notification builder unchanged.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class ZallarixFlymeMessageReceiver extends MzPushMessageReceiver {

    /**
     * Only logs. The bind report comes from onRegisterStatus.
     */
    @Deprecated
    @Override
    public void onRegister(Context context, String pushID) {
        LogTool.d("ZallarixFlymeMessageReceiver, onRegister pushID " +pushID);
    }

    @Override
    public void onMessage(Context context, String message) {
        LogTool.d("ZallarixFlymeMessageReceiver, onMessage " + message);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        LogTool.d("ZallarixFlymeMessageReceiver, flyme3 onMessage：" + intent.getExtras().toString());
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        /**
         * 在此配置服务端消息推送到达时通知栏的样式
         */

    }

    /**
     * Only logs. The unregister result also arrives at onUnRegisterStatus.
     */
    @Deprecated
    @Override
    public void onUnRegister(Context context, boolean success) {
        LogTool.d("ZallarixFlymeMessageReceiver, onUnRegister " +success);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        LogTool.d("ZallarixFlymeMessageReceiver, onPushStatus: " + pushSwitchStatus.getMessage());
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        LogTool.d("ZallarixFlymeMessageReceiver, FlymeRegisterStatus :" + registerStatus.toString() + "," + registerStatus.getCode() + "," + registerStatus.getMessage() + "," + context.getPackageName());

        LogTool.d("SUFFIX, getRegisteredDeviceInfo: set MZ suffix _3 " + registerStatus.getCode());
        BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
        // The suffix tags the id with this channel. The other channel classes append their own
        // suffix constants in the same way before reporting.
        boundApplicationInfo.deviceId = registerStatus.getPushId() + ZallarixPushProxy.MZ_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(boundApplicationInfo, context);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        LogTool.d("ZallarixFlymeMessageReceiver, onUnRegisterStatus " + unRegisterStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        LogTool.d("ZallarixFlymeMessageReceiver, onSubTagsStatus " + subTagsStatus + " " + context.getPackageName());
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        LogTool.d("ZallarixFlymeMessageReceiver, onSubAliasStatus " + subAliasStatus + " " + context.getPackageName());
    }

    @Override
    public void onNotifyMessageArrived(Context context, String message) {
        LogTool.d("ZallarixFlymeMessageReceiver, onNotifyMessageArrived messsage " + message);
    }

    /**
     * Helper that, with PushSettings.DEBUG on, shows a long toast posted to the main looper, so it
     * can be called from any thread. With DEBUG off it only logs.
     */
    private void print(final Context context, final String info) {
        if (PushSettings.DEBUG) {
            Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, info, Toast.LENGTH_LONG).show();
                }
            });
        } else {
            LogTool.d(info);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        LogTool.d("ZallarixFlymeMessageReceiver, onReceive " + intent.getAction());
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        LogTool.d("ZallarixFlymeMessageReceiver, peekService ");
        // Only logs; the lookup result comes from the base class unchanged.
        return super.peekService(myContext, service);
    }
}
