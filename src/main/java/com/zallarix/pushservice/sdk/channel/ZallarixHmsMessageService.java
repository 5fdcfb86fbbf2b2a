/*
 * Message service for the newer token API. Each new token gets HW_TOKEN_SUFFIX, the same suffix
 * ZallarixHWMessageReceiver uses, and is reported as a binding through
 * ZallarixPushProxy.onBindApplicationSuccess with the service as context. Received messages are
 * only logged before the base class handles them.
 */
package com.zallarix.pushservice.sdk.channel;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

public class ZallarixHmsMessageService extends HmsMessageService {
    private static final String TAG = "HmsMessageService";

    /**
     * 当应用程序token改变时,该接口会被调用
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        refreshedToken(token);
    }

    /**
     * refresh token
     */
    public void refreshedToken(String token) {
        LogTool.d("HmsMessageService, token: "+token);

        BoundApplicationInfo boundApplicationInfo = new BoundApplicationInfo();
        // add a suffix to identify channel
        boundApplicationInfo.deviceId = token  + ZallarixPushProxy.HW_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(boundApplicationInfo, this);

    }

    /**
     * 收到消息的时候 会回调当前接口
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        LogTool.d("HmsMessageService, onMessageReceived: "+message.toString());
        super.onMessageReceived(message);
    }

}
