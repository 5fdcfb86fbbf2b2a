/*
 * Starts a push connection retry on connectivity changes, on screen-on and on the RETRY_NETWORK
 * alarm action. The first two also reset the wake-up retry interval, while the alarm-driven retry
 * keeps the current interval.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zallarix.pushservice.sdk.misc.LogTool;

/**
 * Handle Network Status
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    private ZallarixPushService mPushService;

    public ConnectionChangeReceiver(ZallarixPushService mPushService) {
        this.mPushService = mPushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String intentAction = intent.getAction();
        switch (intentAction) {
            case ConnectivityManager.CONNECTIVITY_ACTION:
                //进行一次连接重试
                PushSettings.resetWakeUpNetworkRetryInterval();//重置重试时间间隔
                LogTool.i("Network retry by internet connectivity change.");
                break;
            case Intent.ACTION_SCREEN_ON:
                //进行一次连接重试
                PushSettings.resetWakeUpNetworkRetryInterval();//重置重试时间间隔
                LogTool.i("Network retry by screen on.");
                break;
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
                //进行一次连接重试
                LogTool.i("Network retry by AlarmManager.");
                break;
        }
        // This runs for every received action, including ones that match no case, so registering
        // the receiver for more actions also triggers retries.
        mPushService.mPushConnectionManager.retryConnection();
    }
}
