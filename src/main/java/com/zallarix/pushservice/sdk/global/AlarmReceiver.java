/*
 * Handles the ping-alarm broadcast by asking the MQTT ClientComms to check for activity. The
 * client sends a ping only if the keep-alive time has passed since the last traffic. On first use
 * it creates a partial wake lock; each alarm acquires it and increments a counter. Each listener
 * outcome (success, failure or not executed), or no ping being sent, decrements the counter and
 * releases the lock if held, and onDestroy runs the same release.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.misc.LogTool;

/**
 * Used for receiving alarms
 */
public class AlarmReceiver extends BroadcastReceiver {

    private final static String WAKE_LOCK_TAG = "com.zallarix.pushservice.sdk.global.WAKE_LOCK";
    private PowerManager.WakeLock mWakeLock;
    private ZallarixPushService mPushService;
    private ClientComms mClientComms;
    private int mWakeLockCount =0;


    public AlarmReceiver(ZallarixPushService mPushService, ClientComms mClientComms) {
        this.mPushService = mPushService;
        this.mClientComms = mClientComms;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // According to the docs, "Alarm Manager holds a CPU wake lock as long
        // as the alarm receiver's onReceive() method is executing. This guarantees
        // that the phone will not sleep until you have finished handling the broadcast.", so we don't need this WakeLock?
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) mPushService.getSystemService(Context.POWER_SERVICE);
            // The lock is created once and reused. Because it is not reference-counted, a single
            // release frees it however many times it was acquired.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
            mWakeLock.setReferenceCounted(false);
        }
        // Counts alarms whose listener has not finished yet. For example, two alarms before any
        // callback give 2, which drops back to 0 once both listeners have fired.
        mWakeLockCount++;
        mWakeLock.acquire();

        LogTool.i("Sending HeartBeat.");
        // The Client sends a ping request if this amount of time has expired since sending
        // data or a ping last time
        IMqttToken token = mClientComms.checkForActivity(new IMqttActionListener() {
            @Override
            public void onSuccess(IMqttToken asyncActionToken) {
                releaseLock();
                LogTool.i("Heartbeat sent and received.");
            }

            @Override
            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                releaseLock();
                LogTool.i("Heartbeat sent but failed.");
            }

            public void onNotExecuted(IMqttToken mqttToken) {
                releaseLock();
                LogTool.i("Heartbeat intended to be sent but scheduled send time hasn't come.");
            }
        });
        if (token == null) {
            // no ping was sent, so no listener runs
            releaseLock();
        }
    }

    /**
     * Release the lock
     */
    private void releaseLock() {
        mWakeLockCount--;
        LogTool.i("Net wakelock count:"+mWakeLockCount);
        if ( (mWakeLock != null) && (mWakeLock.isHeld()) ) {
            mWakeLock.release();
        }
    }


    /**
     * Shares releaseLock with the listener callbacks, so the counter is decremented here too and
     * any held lock is freed.
     */
    public void onDestroy() {
        releaseLock();
    }

}
