/*
 * Stand-in for the Huawei push agent's receiver base class (the vendor SDK can't be had). The
 * agent is not supported here, so it ignores what it receives.
 */
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
