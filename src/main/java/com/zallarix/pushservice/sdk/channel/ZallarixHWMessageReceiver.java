/*
 * Receiver for the older PushEventReceiver token and message API. The token callback that carries
 * extras is the one that reports a binding: it appends HW_TOKEN_SUFFIX to the token and passes it
 * to ZallarixPushProxy.onBindApplicationSuccess. The other overrides log what they receive and
 * defer to the base class; onPushMsg returns the base result unchanged.
 */
package com.zallarix.pushservice.sdk.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;

import java.io.UnsupportedEncodingException;

public class ZallarixHWMessageReceiver extends PushEventReceiver {

    public ZallarixHWMessageReceiver() {}

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
        LogTool.i("hw receiver , token = " + token + ",belongId = " + extras.getString("belongId"));
        
        LogTool.d("SUFFIX, getRegisteredDeviceInfo: set HW suffix _1");
        BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
        // add a suffix to identify channel
        boundApplicationInfo.deviceId = token + ZallarixPushProxy.HW_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(boundApplicationInfo, context);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        // new String(msg) decodes the payload with the platform default charset, and only for the
        // log line.
        LogTool.i("onPushMsg, data1=" + new String(msg) + ", bundle=" + extras.getString("pushMsg"));
        return super.onPushMsg(context, msg, extras);
    }


    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        LogTool.i("onEvent, event=" + event.name()
                        + ", " + event.hashCode() + ", " + event + ", bundle=" + extras.getString("pushMsg")
                );
        LogTool.i("onEvent, detail bundle=" + extras.toString());
        super.onEvent(context, event, extras);
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String data) {
        LogTool.i("onPushMsg, data2=" + data);
        super.onPushMsg(context, msg, data);
    }

    @Override
    public void onPushState(Context context, boolean connected) {
        super.onPushState(context, connected);
        LogTool.i("onPushState, data=" + connected);
    }

    @Override
    public void onToken(Context context, String token) {
        // This overload only logs. The binding comes from the overload that also receives extras.
        super.onToken(context, token);
        LogTool.i("onToken, data=" + token);
    }

    @Override
    protected void a(Context context, Intent intent) throws UnsupportedEncodingException {
        super.a(context, intent);
    }
}
