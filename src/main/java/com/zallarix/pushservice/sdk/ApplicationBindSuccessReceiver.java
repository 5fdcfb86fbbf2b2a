/*
 * Handles the bind-success broadcast. It reads the bound application info and the sender package
 * from the intent and adds the DY suffix to the device id when the stored mix flag is true. It
 * then passes the result to ZallarixPushProxy.onBindApplicationSuccess.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.ExtendedBoundApplicationInfo;

class ApplicationBindSuccessReceiver extends BroadcastReceiver {

    ApplicationBindSuccessReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        BoundApplicationInfo info = (BoundApplicationInfo) intent.getSerializableExtra("BOUNDED_APPLICATION_INFO");
        String applicationName = intent.getStringExtra("BOUNDED_APPLICATION_PACKAGE_NAME");
        // The mix flag defaults to false if no bind has stored it yet.
        boolean useMix = context.getSharedPreferences(ZallarixPushProxy.PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).getBoolean(ZallarixPushProxy.KEY_EVENT_HANDLER_MIX, false);
        // With mix on, a device id "abc" becomes "abc_0". This happens before any wrapping, so the
        // extended info is built from the already suffixed object.
        info.deviceId = info.deviceId + (useMix ? ZallarixPushProxy.DY_TOKEN_SUFFIX : "");
        LogTool.d("SUFFIX, getRegisteredDeviceInfo: set DY suffix " + ZallarixPushProxy.DY_TOKEN_SUFFIX + " " + useMix + " id:" + info.deviceId);
        // 带有来源包名时，转换为 ExtendedBoundApplicationInfo 并记录来源
        if(!TextUtils.isEmpty(applicationName)){
            ExtendedBoundApplicationInfo extInfo = new ExtendedBoundApplicationInfo(info);
            extInfo.from = applicationName;
            info = extInfo;
        }
        ZallarixPushProxy.onBindApplicationSuccess(info, context);
    }
}
