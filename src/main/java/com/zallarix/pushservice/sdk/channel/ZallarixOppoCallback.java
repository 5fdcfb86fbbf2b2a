/*
 * Result callback for the vendor push registration API. Only a successful register (code 0)
 * reports anything: the token in msg gets OP_TOKEN_SUFFIX and goes to
 * ZallarixPushProxy.onBindApplicationSuccess using the context given at construction. Every other
 * result, including errors, only logs with a fixed prefix.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.heytap.msp.push.callback.ICallBackResultService;

public class ZallarixOppoCallback implements ICallBackResultService {
    /**
     * Kept from construction because the register callback receives no context of its own.
     */
    private Context mContext = null;

    public ZallarixOppoCallback(Context context) {
        mContext = context;
    }

    @Override
    public void onRegister(int code, String msg) {

        // On success msg carries the registration token, not a message text. On any other code it
        // is logged as the failure text.
        if (code == 0) {
            log("register success, token: " + msg);

            BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
            boundApplicationInfo.deviceId = msg + ZallarixPushProxy.OP_TOKEN_SUFFIX;
            ZallarixPushProxy.onBindApplicationSuccess(boundApplicationInfo, mContext);

        } else {
            log("register fail, code: " + code + ", msg: " + msg);
        }
    }

    @Override
    public void onUnRegister(int code) {
        log("on unregister.");
    }

    @Override
    public void onSetPushTime(int code, String msg) {
        log("SetPushTime status is got, code: " + code + ", pushTime: " + msg);
    }

    @Override
    public void onGetPushStatus(int code, int status) {
        log("push status is got, code: " + code + ", status: " + status);
    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        log("notification status is got, code: " + code + ", status: " + status);
    }

    @Override
    public void onError(int errorCode, String message) {
        log("register fail, code: " + errorCode + ", msg: " + message);
    }

    /**
     * Every callback here logs through this helper, so all lines share one prefix.
     */
    private static void log(String msg) {
        LogTool.d("OppoPush, " + msg);
    }
}
