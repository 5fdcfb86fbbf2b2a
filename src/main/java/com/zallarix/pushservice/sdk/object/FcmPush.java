/*
 * FCM push option. It is supported where the FCM registration can start, which needs Google Play
 * services; the token then arrives through FireBaseUtils and is reported as the device id with
 * the _5 suffix. Elsewhere the chain goes on to the next option.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;

class FcmPush extends IPushOpt {
    private Context mContext;

    @Override
    public String getName() {
        return "fcm";
    }

    @Override
    void handle(HandlerChain chain, PushParam param) {
        mContext = param.getContext();
        super.handle(chain, param);
    }

    @Override
    boolean isSupported() {
        return ZallarixPushProxy.bindFcm(mContext);
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        LogTool.i("FcmPush, registered, waiting for the token.");
    }
}
