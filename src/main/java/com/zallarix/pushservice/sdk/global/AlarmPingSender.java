/*
 * Implements the MQTT client's MqttPingSender with AlarmManager, so keep-alive pings wake the
 * device. init builds an AlarmReceiver for the client comms and hands it to
 * PushServiceSideReceiver, which the service registers for the alarm's action. start creates the
 * ACTION_PING_WAKE PendingIntent and arms the first alarm at the keep-alive interval; schedule
 * re-arms it and stop cancels it. init must run before start, and start before schedule or stop.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.eclipse.paho.client.mqttv3.MqttPingSender;
import org.eclipse.paho.client.mqttv3.internal.ClientComms;
import com.zallarix.pushservice.sdk.misc.LogTool;

/**
 * Schedules MQTT pings with AlarmManager
 */
public class AlarmPingSender implements MqttPingSender {
    private static final int ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE = 2748;
    private ZallarixPushService mPushService;
    private AlarmReceiver mAlarmReceiver;
    private PushConnectionManager mPushConnectionManager;
    private ClientComms mClientComms;
    private boolean mHasStarted;// 好像没有用到
    private PendingIntent mPingPendingIntent;
    public AlarmPingSender(ZallarixPushService mPushService) {
        this.mPushService = mPushService;
    }

    @Override
    public void init(ClientComms comms) {
        mClientComms = comms;
        mAlarmReceiver = new AlarmReceiver(mPushService, mClientComms);

        mPushService.mPushServiceSideReceiver.setAlarmReceiver(mAlarmReceiver);
    }

    @Override
    public void start() {
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.action.ACTION_PING_WAKE");
        intent.setPackage(mPushService.getPackageName());
        // FLAG_IMMUTABLE exists only from API 23, so older devices use FLAG_UPDATE_CURRENT
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request code and intent are the same on every call, so repeated start calls give
            // the same PendingIntent identity and replace one alarm rather than stacking several.
            mPingPendingIntent = PendingIntent.getBroadcast(mPushService,
                    ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE,
                    intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            mPingPendingIntent = PendingIntent.getBroadcast(mPushService,
                    ACTION_PING_WAKE_PENDING_INTENT_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        LogTool.i("AlarmPingSender set PendingIntent");


        // Schedule a wake up to sending a ping
        schedule(mClientComms.getKeepAlive());
    }

    @Override
    public void stop() {
        // Failures while cancelling are only logged, so stop never throws.
        try {
            AlarmManager alarmManager = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(mPingPendingIntent);
        } catch (Exception e) {
            LogTool.e("AlarmPingSender stop exception :" + e.getMessage());
        }
    }

    @Override
    public void schedule(long delayInMilliseconds) {
        // Uses wall-clock time. For example, a keep-alive of 60000 ms requested at time T fires at
        // T+60000, and a change to the system clock shifts that moment.
        long nextAlarmInMilliseconds = System.currentTimeMillis()
                + delayInMilliseconds;
        AlarmManager alarmManager = (AlarmManager) mPushService.getSystemService(Context.ALARM_SERVICE);
        // On API 19 and above, set is inexact, so the system may delay the ping. Each call
        // replaces the earlier alarm for the same PendingIntent.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                nextAlarmInMilliseconds, mPingPendingIntent);
    }
}
