/*
 * Stand-in for Xiaomi MiPush's NetworkStatusReceiver (the vendor SDK can't be had): MiPush is not supported
 * here, so it ignores what it receives.
 */
package com.xiaomi.push.service.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
