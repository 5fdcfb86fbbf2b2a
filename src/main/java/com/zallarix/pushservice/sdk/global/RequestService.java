/*
 * Counterpart of ResponseService on the service side: a request sent with
 * BroadcastUtil.sendBroadcastRequestAsService arrives here and is broadcast again, inside this
 * application, under the action it carries in "BROADCAST_ACTION".
 */
package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

public class RequestService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Intent i = new Intent(intent.getStringExtra("BROADCAST_ACTION"));
        i.putExtras(intent.getExtras());
        i.setPackage(getPackageName());
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        BroadcastUtil.sendBroadcast(this, i);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
