/*
 * Stand-in for Xiaomi MiPush's PingReceiver (the vendor SDK can't be had): MiPush is not supported
 * here, so it ignores what it receives.
 */
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
