/*
 * Stand-in for HMS push's PushMsgReceiver (the vendor SDK can't be had): without HMS Core it ignores what
 * it receives.
 */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
