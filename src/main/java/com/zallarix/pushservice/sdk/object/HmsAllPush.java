/*
 * HMS channel for any device where HMS is available, without the Rom.isHuawei check that HmsPush
 * adds. handlePush fetches a push token on a background thread, using the app id from the
 * AGConnect configuration. sendToken then reports that token to ZallarixPushProxy as the bound device
 * id.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

/**
 * 针对华为全量推送
 */
public class HmsAllPush extends IPushOpt {

    private Context mContext;

    public HmsAllPush(Context context) {
        mContext = context;
    }

    @Override
    boolean isSupported() {
        int result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mContext);
        LogTool.d("huaweiMobileServicesAvailable: " + result);
        // 0 is the success result of the availability check; any other code counts as unsupported.
        return result == 0;
    }

    @Override
    void handlePush(final Context context, PushParam pushParam) {
        // A new thread keeps the token request off the caller's thread. An ApiException is only
        // printed and an empty token is skipped, so in both cases nothing is reported.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AGConnectServicesConfig config = AGConnectServicesConfig.fromContext(context);
                    String appId = config.getString("client/app_id");
                    String pushToken = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
                    if (!TextUtils.isEmpty(pushToken)) {
                        sendToken(context, pushToken);
                    }
                } catch (ApiException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void sendToken(final Context context, final String pushToken) {
        LogTool.d("HmsAllPush, token: " + pushToken);
        BoundApplicationInfo info = new BoundApplicationInfo();
        // The token gets the suffix _1, so token abc is reported as abc_1. Only deviceId is filled
        // in.
        info.deviceId = pushToken + ZallarixPushProxy.HW_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(info, context);
    }


    @Override
    public String getName() {
        return "hms_all";
    }

    @Override
    String[] getPermissions() {
        return null;
    }
}
