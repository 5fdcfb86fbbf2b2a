/*
 * HMS channel limited to devices where Rom.isHuawei holds. isSupported needs both available HMS
 * and that ROM check, and ZallarixPushClient also uses it to decide whether to keep the HMS receivers
 * enabled. When chosen, handlePush reads the app id from the AGConnect configuration and requests
 * a push token on a new thread. It passes the token to sendToken, which reports it to
 * ZallarixPushProxy as the device id.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.misc.Rom;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsPush extends IPushOpt {
    private Context mContext;

    public HmsPush(Context context) {
        mContext = context;
    }

    @Override
    boolean isSupported() {
        int result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(mContext);
        LogTool.d("huaweiMobileServicesAvailable: " + result);
        // Both must hold. HMS on another ROM, or a matching ROM without HMS, returns false.
        if (result == 0 && Rom.isHuawei(mContext)) {
            return true;
        }
        LogTool.d("HmsPush, huawei property is not found or hms core apk is not exist.");
        return false;
    }

    @Override
    void handlePush(final Context context, PushParam pushParam) {
        // Runs off the caller's thread. An ApiException is only printed and an empty token is
        // dropped, so in those cases no bind success is reported.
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

    public void sendToken(Context context, String pushToken) {
        LogTool.d("HmsPush, token: " + pushToken);
        BoundApplicationInfo info = new BoundApplicationInfo();
        // Uses the same _1 suffix as HmsAllPush, so both channels report tokens in the same form.
        info.deviceId = pushToken + ZallarixPushProxy.HW_TOKEN_SUFFIX;
        ZallarixPushProxy.onBindApplicationSuccess(info, context);
    }

    @Override
    public String getName() {
        return "hms";
    }

    @Override
    String[] getPermissions() {
        return null;
    }
}
