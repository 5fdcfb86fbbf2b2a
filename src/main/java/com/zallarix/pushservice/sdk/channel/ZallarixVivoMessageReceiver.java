/*
 * Takes the registration id delivered to the vendor push receiver and reports it as a binding with
 * VV_TOKEN_SUFFIX. It skips the id if it is null or equals the one ZallarixVivoPushActionListener
 * has already reported.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class ZallarixVivoMessageReceiver extends OpenClientPushMessageReceiver {

    private static final String TAG = "ZallarixVivoMsgReceiver";

    @Override
    public void onReceiveRegId(Context context, String regId) {

        if (regId == null) {
            return;
        }

        // already reported by ZallarixVivoPushActionListener
        if (regId.equals(ZallarixVivoPushActionListener.sVivoRegId)) {
            return;
        }

        LogTool.d("SUFFIX, getRegisteredDeviceInfo: set VV suffix _6");
        BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
        boundApplicationInfo.deviceId = regId + ZallarixPushProxy.VV_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(boundApplicationInfo, context);
    }
}
