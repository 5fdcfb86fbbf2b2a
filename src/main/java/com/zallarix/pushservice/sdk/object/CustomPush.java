/*
 * Channel that is always available and needs no permissions. handlePush records in the shared push
 * preferences that the event handler was started, then asks the app's own push service to bind,
 * through a broadcast that carries the package name.
 */
package com.zallarix.pushservice.sdk.object;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

class CustomPush extends IPushOpt {
    @Override
    boolean isSupported() {
        return true;
    }

    @Override
    void handlePush(Context context, PushParam pushParam) {
        LogTool.i("customPush, bindPushService, pkgName: " + context.getPackageName());
        SharedPreferences sharedPreferences = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // commit writes synchronously, so the flag is stored before the broadcast below is sent.
        editor.putBoolean("KEY_EVENT_HANDLER_START_FLAG", true).commit();

        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        // setPackage keeps the request inside this application.
        intent.setPackage(context.getPackageName());
        intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
        BroadcastUtil.sendBroadcastRequestAsService(context, intent);
    }

    @Override
    public String getName() {
        return "custom";
    }

    @Override
    String[] getPermissions() {
        //自定义通道， 不需要权限
        return null;
    }
}
