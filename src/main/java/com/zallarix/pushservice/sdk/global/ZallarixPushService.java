/*
 * The push service. On create it sets up logging from the saved flags, registers the receiver
 * for its requests (PushServiceSideReceiver), and starts the connection: the device manager
 * recovers the device id and key (storage or push server), then the connection manager connects
 * to the broker and subscribes. Each start may carry a bind request ("BIND_APPLICATION_PACKAGE_NAME"):
 * that package is told its device id once the device data is ready.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.ZallarixPushProxy;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.misc.MqttLogger;

import org.eclipse.paho.client.mqttv3.logging.LoggerFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZallarixPushService extends Service {

    PushServiceSideReceiver mPushServiceSideReceiver;
    GlobalDeviceManager mGlobalDeviceManager;
    PushConnectionManager mPushConnectionManager;

    /** packages that asked to bind before the device data was ready */
    List<String> queuedBindingApplicationPackages = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sp = getSharedPreferences(ZallarixPushProxy.PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
        LogTool.setDebugMode(sp.getBoolean("KEY_FLAG_OUT_TEST", false));
        LogTool.init(this, "service");
        if (sp.getBoolean(ZallarixPushProxy.KEY_EVENT_MQTT_LOG, false)) {
            LoggerFactory.setLogger(MqttLogger.class.getName());
            MqttLogger.setMqttLoggable(true);
        }

        mPushServiceSideReceiver = new PushServiceSideReceiver(this);
        mGlobalDeviceManager = new GlobalDeviceManager(this);
        mPushConnectionManager = new PushConnectionManager(this);
        mPushConnectionManager.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String packageName = intent == null ? null : intent.getStringExtra("BIND_APPLICATION_PACKAGE_NAME");
        if (!TextUtils.isEmpty(packageName)) {
            LogTool.i("ZallarixPushService, bind " + packageName);
            mGlobalDeviceManager.bindApplication(packageName);
        }
        return START_STICKY;
    }

    /**
     * Stops the service after a change of server mode, so that the next start connects with the
     * new settings.
     */
    public void shouldStopSelf(String packageName) {
        LogTool.i("ZallarixPushService, stop for new settings of " + packageName);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        mPushServiceSideReceiver.onDestroy();
        mPushConnectionManager.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
