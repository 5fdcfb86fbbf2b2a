/*
 * Handles a quit request: the group ids of the "QUIT_GROUP_IDS" extra are marked for quitting in
 * the device manager, and the groups are synced with the server when that changed anything.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class QuitGroupReceiver extends BroadcastReceiver {

    private ZallarixPushService mPushService;

    public QuitGroupReceiver(ZallarixPushService pushService) {
        this.mPushService = pushService;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mPushService.mGlobalDeviceManager.quitGroups(intent.getStringArrayExtra("QUIT_GROUP_IDS"))) {
            mPushService.mPushConnectionManager.reloadGroup();
        }
    }
}
