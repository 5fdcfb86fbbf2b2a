/*
 * Huawei push option: it counts as supported only when Rom.isHuawei reports a Huawei device.
 * Handling requests a token from the Huawei push agent, then turns on either notification-bar
 * messages or normal messages, depending on the flag given at construction.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.misc.Rom;
import com.huawei.android.pushagent.api.PushManager;

class HuaweiPush extends IPushOpt {
    private Context mContext = null;
    /**
     * Set once in the constructor: true selects notification-bar messages, false selects normal
     * messages.
     */
    private boolean mEnableHwNotifyMsg = false;

    HuaweiPush(Context context, boolean enableHwNotifyMsg) {
        mContext = context;
        mEnableHwNotifyMsg = enableHwNotifyMsg;
    }

    @Override
    public String getName() {
        return "huawei";
    }

    @Override
    boolean isSupported() {
        if (!Rom.isHuawei(mContext)) {
            LogTool.i("HuaweiPush, huawei property is not found.");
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
        PushManager.requestToken(context);
        if (mEnableHwNotifyMsg) {
            PushManager.enableReceiveNotifyMsg(context, true); // 接收通知栏消息
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }
}
