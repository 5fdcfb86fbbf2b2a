/*
 * Xiaomi push option: supported only when appId and appKey are non-empty and Build.MANUFACTURER is
 * exactly "Xiaomi". Handling registers with MiPushClient, but only from the app's main process.
 */
package com.zallarix.pushservice.sdk.object;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

class XiaomiPush extends IPushOpt {
    private String mAppId = null;
    private String mAppKey = null;

    XiaomiPush(String appId, String appKey) {
        mAppId = appId;
        mAppKey = appKey;
    }

    @Override
    public String getName() {
        return "xiaomi";
    }

    @Override
    boolean isSupported() {
        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            LogTool.w("XiaoMiPush, invalid appId or appKey");
            return false;
        }

        // The comparison is exact and case-sensitive, so a manufacturer string with any other
        // spelling or case fails the check.
        if (!Build.MANUFACTURER.equals("Xiaomi")) {
            LogTool.i("XiaoMiPush, manufacture not match, " + Build.MANUFACTURER);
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
        if (!shouldInit(context)) {
            LogTool.w("XiaoMiPush, not running on main process, pass.");
            return;
        }
        MiPushClient.registerPush(context, mAppId, mAppKey);
    }

    /**
     * Walks the running app processes and returns true only when one has this process's pid and a
     * name equal to the package name. For package com.example, the main process com.example
     * passes. Code running in a secondary process named com.example:push finds its own entry under
     * that name and returns false.
     */
    private static boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
