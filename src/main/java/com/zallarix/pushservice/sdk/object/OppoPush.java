/*
 * OPPO push option built on the Heytap SDK. isSupported requires a non-null context, a non-empty
 * key and secret, and a positive isSupportPush answer. handlePush initialises the SDK, with its
 * debug flag following LogTool.isDebugMode, then registers with a ZallarixOppoCallback that receives
 * the result.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.channel.ZallarixOppoCallback;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.heytap.msp.push.HeytapPushManager;

public class OppoPush extends IPushOpt {
    private Context mContext = null;
    private String mAppKey = null;
    private String mAppSecret = null;

    OppoPush(Context context, String appKey, String appSecret) {
        mContext = context;
        mAppKey = appKey;
        mAppSecret = appSecret;
    }

    @Override
    public String getName() {
        return "oppo";
    }

    @Override
    boolean isSupported() {

        if (mContext == null) {
            LogTool.w("OppoPush, context should not be null");
            return false;
        }

        if (TextUtils.isEmpty(mAppKey) || TextUtils.isEmpty(mAppSecret)) {
            LogTool.w("OppoPush, invalid appKey or appSecret");
            return false;
        }

        // An exception thrown while asking the SDK is logged and counted as unsupported, so handle
        // passes the param back to the chain rather than failing.
        try {
            if (!HeytapPushManager.isSupportPush(mContext)) {
                LogTool.w("OppoPush, opush is not supported");
                return false;
            }
        } catch (Exception e) {
            LogTool.w("OppoPush, error while checking isSupportPush, error: "
                    + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        // init runs before register on every call. It uses the stored context, while register and
        // the callback use the context passed in.
        HeytapPushManager.init(mContext, LogTool.isDebugMode());

        HeytapPushManager.register(context, mAppKey, mAppSecret, new ZallarixOppoCallback(context));
    }
}
