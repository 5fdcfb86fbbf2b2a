/*
 * Handles bind requests by reading the package name from the "BIND_APPLICATION_PACKAGE_NAME" extra
 * and passing it to the service's global device manager. Empty names are ignored, and in debug
 * mode so is any package other than the service's own.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;

/**
 * Receives requests to bind an application to the push service
 */
public class BindApplicationReceiver extends BroadcastReceiver {


    ZallarixPushService service;

    public BindApplicationReceiver(ZallarixPushService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // With PushSettings.DEBUG on, only the hosting package can bind. For example, a request
        // for another app is logged as a warning and dropped.
        if (PushSettings.DEBUG && !packageName.equals(service.getPackageName())) {
            LogTool.w("bind app fail since current service is in debug mode, cur: " + service.getPackageName()
                    + ", target: " + packageName);
            return;
        }
        service.mGlobalDeviceManager.bindApplication(packageName);
    }
}
