/*
 * Stand-in for HMS push's message service (the vendor SDK can't be had). Without HMS Core no
 * token or message is ever delivered to it; the base callbacks do nothing.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
