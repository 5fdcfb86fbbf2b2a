/*
 * Listener for the result of turning push on. On state 0 it reads the current registration id from
 * PushClient, stores it in the static sVivoRegId, and reports it with VV_TOKEN_SUFFIX through
 * ZallarixPushProxy.onBindApplicationSuccess. Other states only log a warning.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;

public class ZallarixVivoPushActionListener implements IPushActionListener {

    private Context mContext =  null;
    /**
     * Shared with ZallarixVivoMessageReceiver, which skips an id equal to this one. It stays null
     * until a successful state change yields a non-null id.
     */
    public static String sVivoRegId = null;

    public ZallarixVivoPushActionListener(Context context) {
        mContext = context;
    }

    @Override
    public void onStateChanged(int state) {
        if (state != 0) {
            LogTool.w("ZallarixVivoPushAction, open vivo push failed state code is " + state);
        } else {
            LogTool.w("ZallarixVivoPushAction, open vivo push successfully");
            String regId = PushClient.getInstance(mContext).getRegId();

            if (regId == null) {
                return;
            }

            // Stored before reporting, so a receiver callback carrying the same id is skipped.
            sVivoRegId = regId;

            BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
            boundApplicationInfo.deviceId = regId + ZallarixPushProxy.VV_TOKEN_SUFFIX;
            ZallarixPushProxy.onBindApplicationSuccess(boundApplicationInfo, mContext);
        }
    }
}
