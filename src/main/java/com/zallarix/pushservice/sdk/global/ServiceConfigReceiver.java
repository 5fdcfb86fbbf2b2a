/*
 * Applies a debug-mode switch sent by broadcast. When the extra differs from PushSettings.DEBUG,
 * it stores the new value and asks the service to stop itself for this app's package. An intent
 * without the extra defaults to the current value, so it changes nothing.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.LogTool;

public class ServiceConfigReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;

    public ServiceConfigReceiver(ZallarixPushService pushService) {
        this.mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean debugMode = intent.getBooleanExtra("SERVICE_CONFIG_DEBUG_MODE", PushSettings.DEBUG);
        LogTool.i("SerConfig onReceive, debugMode "+PushSettings.DEBUG+" -> "+debugMode);
        if (debugMode != PushSettings.DEBUG) {
            PushSettings.DEBUG = debugMode;
            mPushService.shouldStopSelf(context.getPackageName());
        }
    }
}
