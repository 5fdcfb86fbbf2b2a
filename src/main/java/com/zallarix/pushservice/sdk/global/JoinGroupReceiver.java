/*
 * Handles a join request: the group ids of the "JOIN_GROUP_IDS" extra go to the device manager as
 * pending joins, and the groups are synced with the server when that changed anything.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class JoinGroupReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;

    public JoinGroupReceiver(ZallarixPushService pushService) {
        this.mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mPushService.mGlobalDeviceManager.joinGroups(intent.getStringArrayExtra("JOIN_GROUP_IDS"))) {
            mPushService.mPushConnectionManager.reloadGroup();
        }
    }
}
