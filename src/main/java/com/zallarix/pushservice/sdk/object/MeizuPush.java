/*
 * Meizu push option: it is supported only when appId and appKey are both non-empty and the Meizu
 * SDK reports a Meizu brand device. Handling registers with Meizu's PushManager using those
 * credentials.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

class MeizuPush extends IPushOpt {
    private String mAppId = null;
    private String mAppKey = null;
    private Context mContext;

    MeizuPush(String appId, String appKey, Context context) {
        mAppId = appId;
        mAppKey = appKey;
        mContext = context;
    }

    @Override
    public String getName() {
        return "Meizu";
    }

    @Override
    boolean isSupported() {
        // Credentials are checked first, so the brand check is skipped when either one is empty.
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            LogTool.w("MeizuPush, invalid appId or key.");
            return false;
        }
        if (!isMeiZu()) {
            LogTool.i("MeizuPush, rom not supported.");
            return false;
        }
        return true;
    }

    /**
     * Any exception from the Meizu SDK check is logged and treated as not a Meizu device. A
     * failing check therefore makes isSupported return false instead of throwing.
     */
    private boolean isMeiZu() {
        boolean result;
        try {
            result = MzSystemUtils.isBrandMeizu(mContext);
        } catch (Exception e) {
            LogTool.w("MeizuPush, error while checking supported, " + e.getMessage());
            result = false;
        }
        return result;
    }

    @Override
    String[] getPermissions() {
        return null;
    }

    @Override
    void handlePush(Context context, PushParam param) {
        PushManager.register(context, mAppId, mAppKey);
    }
}
