/*
 * Routes the push service's broadcasts to one handler per action. The constructor registers this
 * single receiver on the owning service for two filters, then builds the handlers, each bound to
 * that same service. onReceive switches on the action and passes the context and intent through
 * unchanged. The alarm handler is not built here: it is supplied later through setAlarmReceiver
 * and may be absent. onDestroy unregisters the receiver first and then lets the alarm handler
 * clean up.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.zallarix.pushservice.sdk.misc.LogTool;

public class PushServiceSideReceiver extends BroadcastReceiver {

    /**
     * Optional. While it is unset, ping-wake broadcasts are received but dropped.
     */
    private AlarmReceiver mAlarmReceiver;
    public void setAlarmReceiver(AlarmReceiver alarmReceiver) {
        mAlarmReceiver = alarmReceiver;
    }
    private ZallarixPushService mZallarixPushService;
    private BindApplicationReceiver mBindApplicationReceiver;
    private ConnectionChangeReceiver mConnectionChangeReceiver;
    private JoinGroupReceiver mJoinGroupReceiver;
    private QuitGroupReceiver mQuitGroupReceiver;
    private ServiceConfigReceiver mServiceConfigReceiver;

    public PushServiceSideReceiver(ZallarixPushService zallarixPushService) {
        this.mZallarixPushService = zallarixPushService;
        // The SDK's own action strings plus the system connectivity and screen-on broadcasts.
        IntentFilter inFilter = new IntentFilter();
        inFilter.addAction("com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION");
        inFilter.addAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
        inFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        inFilter.addAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        inFilter.addAction(Intent.ACTION_SCREEN_ON);
        inFilter.addAction("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
        inFilter.addAction("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
        inFilter.addAction("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");

        // Kept separate because a filter with a data scheme only matches intents that carry data
        // of that scheme. Package broadcasts carry a package URI, while the actions above carry
        // none.
        IntentFilter innerFilter = new IntentFilter();
        innerFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        innerFilter.addDataScheme("package");
        // On API 33 and later the export flag is passed explicitly. RECEIVER_NOT_EXPORTED keeps
        // other apps' broadcasts from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.mZallarixPushService.registerReceiver(this, inFilter, Context.RECEIVER_NOT_EXPORTED);
            this.mZallarixPushService.registerReceiver(this, innerFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.mZallarixPushService.registerReceiver(this, inFilter);
            this.mZallarixPushService.registerReceiver(this, innerFilter);
        }

        // These handlers are never registered themselves; they only run when onReceive calls them
        // directly.
        mBindApplicationReceiver = new BindApplicationReceiver(mZallarixPushService);
        mConnectionChangeReceiver = new ConnectionChangeReceiver(mZallarixPushService);
        mJoinGroupReceiver = new JoinGroupReceiver(mZallarixPushService);
        mQuitGroupReceiver = new QuitGroupReceiver(mZallarixPushService);
        mServiceConfigReceiver = new ServiceConfigReceiver(mZallarixPushService);
    }

    /**
     * One call covers both filters because both were registered with this same object. Android
     * throws IllegalArgumentException for a receiver that is not registered, so call this only
     * once.
     */
    public void unregisterReceiver() {
        this.mZallarixPushService.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogTool.d("PushServiceSideReceiver onReceive: " + intent.getComponent());
        // An action with no case below is ignored.
        switch (intent.getAction()) {
            case "com.zallarix.pushservice.sdk.action.BIND_PUSH_APPLICATION":
                mBindApplicationReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE":
                if (mAlarmReceiver != null) {
                    mAlarmReceiver.onReceive(context, intent);
                }
                break;
            // Connectivity changes, screen-on and the SDK's retry action all share one handler.
            case ConnectivityManager.CONNECTIVITY_ACTION:
            case Intent.ACTION_SCREEN_ON:
            case "com.zallarix.pushservice.sdk.action.RETRY_NETWORK":
                mConnectionChangeReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.JOIN_GROUPS":
                mJoinGroupReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.QUIT_GROUPS":
                mQuitGroupReceiver.onReceive(context, intent);
                break;
            case "com.zallarix.pushservice.sdk.action.SERVICE_CONFIG":
                mServiceConfigReceiver.onReceive(context, intent);
                break;
        }
    }

    /**
     * Unregistering first means no further ping-wake broadcast reaches the alarm handler after it
     * has been torn down.
     */
    public void onDestroy() {
        unregisterReceiver();
        if (mAlarmReceiver != null) {
            mAlarmReceiver.onDestroy();
        }
    }
}
