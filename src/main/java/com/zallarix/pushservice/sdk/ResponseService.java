/*
 * Relays a start command as a broadcast. It copies the incoming extras, takes the action from the
 * BROADCAST_ACTION extra, and sends the result explicitly to this app's ApplicationSideReceiver.
 * Then it stops itself at once.
 */
package com.zallarix.pushservice.sdk;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

public class ResponseService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Intent i = new Intent();
        // If the incoming intent or its extras are missing, the exception is caught and the
        // broadcast still goes out, possibly with no action or extras.
        try {
            i.putExtras(intent.getExtras());
            i.setAction(intent.getStringExtra("BROADCAST_ACTION"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // deliver only to this application's receiver
        i.setPackage(getPackageName());
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        i.setComponent(new ComponentName(getPackageName(), ApplicationSideReceiver.class.getName()));
        BroadcastUtil.sendBroadcast(this, i);
        stopSelf();
        // A killed instance is not restarted, because each start finishes its work and stops.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
