/*
 * Keeps one MQTT push connection alive for the service and hands decrypted messages to the target
 * apps. start() runs InitThread, which loads the device id and key through mGlobalDeviceManager
 * and then starts ClientThread. ClientThread asks the mConnectPool URLs for the broker address,
 * resolves it through the DNS client, builds or rebuilds mMqttAsyncClient, connects, and on
 * success subscribes to the personal and group topics. Each failure path ends in connectionLost,
 * which sets an alarm that fires the RETRY_NETWORK broadcast. The client, its connect token, the
 * client id and the key are shared by these threads and the Paho callback thread.
 */
package com.zallarix.pushservice.sdk.global;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import com.zallarix.androiddns.ZallarixDNSClient;
import com.zallarix.androiddns.ZallarixDNSOptions;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import com.zallarix.pushservice.sdk.ApplicationSideReceiver;
import com.zallarix.pushservice.sdk.PollingPool;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.MessagePackObjectMapper;
import com.zallarix.pushservice.sdk.shared.Misc;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.IOException;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Registered as the Paho callback on every client it creates, so connection losses and incoming
 * messages from whichever client is current arrive here.
 */
public class PushConnectionManager implements MqttCallback {

    private InitThread mInitThread = null;
    private ClientThread mClientThread = null;
    private ZallarixPushService mPushService;
    /**
     * Token returned by the last connect() call; isConnecting() reads it to tell a pending connect
     * from an idle client.
     */
    private IMqttToken mIMqttToken;
    private MqttAsyncClient mMqttAsyncClient;
    private MqttConnectOptions mMqttConnectOptions;
    /**
     * Copied from the device manager's deviceId by InitThread; used as the MQTT client id,
     * appended to the server query URL and used in the "personal_" topic name.
     */
    private String mMqttClientId;
    /**
     * Base64 AES key used for messages that are not group messages; group messages use their
     * group's own key.
     */
    private String mEncryptionKey;
    private static final int RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE = 1911;
    /**
     * A single PendingIntent with a fixed request code, so cancel() in connectionLost and
     * onSuccess removes any alarm set earlier with it.
     */
    private PendingIntent mRetryNetworkPendingIntent = null;
    private ZallarixDNSClient mZallarixDNSClient = null;
    private PollingPool mConnectPool;

    public PushConnectionManager(ZallarixPushService pushService) {
        this.mPushService = pushService;
        mMqttConnectOptions = new MqttConnectOptions();
        mMqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        mMqttConnectOptions.setConnectionTimeout(PushSettings.mqttConnectionTimeout);
        mMqttConnectOptions.setKeepAliveInterval(PushSettings.keepAliveInterval);
        mMqttConnectOptions.setCleanSession(PushSettings.cleanSession);
        // User name has the form "0|<device name>|<SDK level>", for example "0|Pixel|33" on SDK
        // level 33.
        mMqttConnectOptions.setUserName("0" + "|" + Misc.getDeviceName() + "|" + Build.VERSION.SDK_INT);
        mMqttConnectOptions.setPassword("YOUR_MQTT_PASSWORD".toCharArray());
        LogTool.i("PushConnectionManager " + mMqttConnectOptions.getUserName());

        Intent retryNetworkAction = new Intent();
        retryNetworkAction.setAction("com.zallarix.pushservice.sdk.action.RETRY_NETWORK");
        retryNetworkAction.setPackage(mPushService.getPackageName());
        // FLAG_IMMUTABLE only exists from API 23 (M), so older levels fall back to
        // FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            mRetryNetworkPendingIntent = PendingIntent.getBroadcast(mPushService,
                    RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE, retryNetworkAction,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            mRetryNetworkPendingIntent = PendingIntent.getBroadcast(mPushService,
                    RETRY_NETWORK_PENDING_INTENT_REQUEST_CODE, retryNetworkAction,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }


        mZallarixDNSClient = new ZallarixDNSClient(new ZallarixDNSOptions(), mPushService);
        mConnectPool = new PollingPool(0);
        if (PushSettings.DEBUG) {
            // Only one server-query base URL goes into the pool, and the debug flag picks which
            // one.
            mConnectPool.setUrls(new String[]{PushSettings.API_URL_GET_DEVICE_SERVER_0});
        }else{
            mConnectPool.setUrls(new String[]{PushSettings.API_URL_GET_DEVICE_SERVER_1});
        }
    }

    /**
     * Every call starts a fresh InitThread. retryConnection() calls isAlive() on mInitThread while
     * the device manager is not ready, so start() must have run before that.
     */
    public void start() {
        mInitThread = new InitThread();
        mInitThread.start();
    }

    @Override
    public void connectionLost(Throwable cause) {
        cause.printStackTrace();
        LogTool.e("Connection Lost " + cause.getMessage());
        AlarmManager retryNetworkAlarmManager = (AlarmManager) mPushService
                .getSystemService(Context.ALARM_SERVICE);
        retryNetworkAlarmManager.cancel(mRetryNetworkPendingIntent);
        int retrySeconds = PushSettings.getWakeUpNetworkRetryInterval();
        long firstTime = System.currentTimeMillis();
        firstTime += retrySeconds * 1000;
        LogTool.i("Connection Lost, will retry in " + retrySeconds + " seconds.");
        LogTool.i("PushConnectionManager set PendingIntent");
        retryNetworkAlarmManager.set(AlarmManager.RTC_WAKEUP, firstTime,
                mRetryNetworkPendingIntent);
    }

    /**
     * Picks one of three cases. If not ready and the InitThread has finished, a new InitThread is
     * started. If ready, a ClientThread has run before and finished, and the client is absent or
     * neither connected nor connecting, a new ClientThread is started. Otherwise it only logs.
     */
    public void retryConnection() {
        // init connection
        if (!mPushService.mGlobalDeviceManager.isReady && !mInitThread.isAlive()) {
            mInitThread = new InitThread();
            mInitThread.start();
        } else if (mPushService.mGlobalDeviceManager.isReady && mClientThread != null
                && !mClientThread.isAlive()
                && (mMqttAsyncClient == null || (!mMqttAsyncClient.isConnected() && !isConnecting()))) {
            mClientThread = new ClientThread();
            mClientThread.start();
        } else {
            LogTool.i("Will not retry connection as connection is either established or undergo.");
        }
    }

    /*
     * Reloads GroupInfo data from storage and syncs it with the MQTT server.
     */
    public void reloadGroup() {
        LogTool.i("Reloading GroupInfo to sync with server.");
        mPushService.mGlobalDeviceManager.shouldReloadDataFromStorage();
        // Whether this restarts anything depends on the ready flag as retryConnection() sees it
        // after the reload request above.
        retryConnection();
    }

    @Override
    public void messageArrived(String topic, final MqttMessage message) throws Exception {
        final byte[] data = message.getPayload();
        LogTool.d("payload: " + Arrays.toString(data));
        PushMessage pushMessage = MessagePackObjectMapper.parse(data, PushMessage.class);
        // A payload that MessagePack cannot map yields null here; the message is logged and
        // dropped.
        if (pushMessage == null) {
            LogTool.e("PushConnectionManager messageArrived parse msg ERROR");
            return;
        }
        LogTool.d("Push Message received. PID:" + Process.myPid() + ", isGroup:"
                + pushMessage.isGroup + ", targetId:" + pushMessage.targetId + ", type:"
                + pushMessage.type + ", package:" + pushMessage.packageName + ",payload:"
                + Arrays.toString(pushMessage.payload));
        if (pushMessage.type == 1) {
            // decrypt
            byte[] decryptedMessage;
            String key = null;
            // A group message whose targetId is not in the groups map leaves key null, so it is
            // logged below and dropped.
            if (pushMessage.isGroup) {
                if (mPushService.mGlobalDeviceManager.groups.containsKey(pushMessage.targetId)) {
                    key = mPushService.mGlobalDeviceManager.groups.get(pushMessage.targetId).encryptionKey;
                }
            } else {
                key = mEncryptionKey;
            }
            if (key == null) {
                LogTool.w("A new message received but the corresponding key to descrpyt is not found, " +
                        "this is probably due to a delayed sync of group subscription. GroupId: " + pushMessage.targetId);
            } else {
                Cipher cipher = null;
                try {
                    cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                    // Both key and IV arrive Base64-encoded. AES/CBC needs a 16-byte IV and a 16-,
                    // 24- or 32-byte key, or init throws and the message is dropped.
                    cipher.init(
                            Cipher.DECRYPT_MODE,
                            new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                            new IvParameterSpec(Base64.decode(pushMessage.iv, Base64.DEFAULT)));
                    decryptedMessage = cipher.doFinal(pushMessage.payload);
                } catch (Exception e) {
                    // a message that can't be decrypted is dropped; the connection stays
                    LogTool.e("PushConnectionManager messageArrived decrypt msg ERROR " + e);
                    return;
                }
                pushMessage.payload = decryptedMessage;
                LogTool.d("PushMessage Payload: " + Arrays.toString(pushMessage.payload));
                // Only style 1 payloads are decoded again into a CommonContentMessage; for other
                // styles that field stays as parsed.
                if (pushMessage.style == 1) {
                    pushMessage.commonContentMessage = MessagePackObjectMapper.parse(
                            pushMessage.payload, CommonContentMessage.class);
                }
                LogTool.d("PushMessage CommonContentMessage isNull: "
                        + (pushMessage.commonContentMessage == null));
                // broadcast message to client applications
                Intent i = new Intent();
                i.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
                i.setPackage(pushMessage.packageName);
                // setFlags replaces all flags. FLAG_INCLUDE_STOPPED_PACKAGES lets the explicit
                // broadcast reach a target app that is still in the stopped state.
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                i.putExtra("APP_PUSH_MESSAGE", pushMessage);
                // The explicit component sends the message only to ApplicationSideReceiver inside
                // the package named by the message.
                i.setComponent(new ComponentName(pushMessage.packageName,
                        ApplicationSideReceiver.class.getName()));
                BroadcastUtil.sendBroadcastResponseAsService(mPushService, i);
                LogTool.d("Send broadcast " + pushMessage.style + ", " + pushMessage.packageName);
            }
        } else if (pushMessage.type == 2) {
            if (pushMessage.action == 3) {
                LogTool.d("SYNC action received. Will disconnect and load data from internet.");
                // Asks for a network reload, then reconnects through retryConnection(), so the
                // same thread checks apply.
                mPushService.mGlobalDeviceManager.shouldReloadDataFromNetwork();
                retryConnection();
            }
        }

    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * Acts only while connected or connecting: disconnectForcibly(1) allows a 1 ms quiesce, then
     * close() releases the client.
     */
    public void onDestroy() {
        try {
            if (mMqttAsyncClient != null
                    && (mMqttAsyncClient.isConnected() || isConnecting())) {
                mMqttAsyncClient.disconnectForcibly(1);
                mMqttAsyncClient.close();
                LogTool.i("Forcing Client to close.");
            }
        } catch (MqttException e) {
            LogTool.w("Cannot force client to close onDestroy()");
        }
    }

    /**
     * One connect attempt from server lookup to subscription. Each exception leads to
     * connectionLost, so a retry alarm is always set on failure.
     */
    class ClientThread extends Thread {

        @Override
        public void run() {
            try {
                OkHttpClient okHttpClient = ZallarixHttpClient.getClient();
                String urlGetMqttServer = null;
                String message  = null;
                // Tries at most getSize() times. An exception or empty body advances the pool
                // index, and the first non-empty body ends the loop.
                for (int i = 0; i < mConnectPool.getSize(); i++) {
                    urlGetMqttServer = mConnectPool.getUrl() + PushSettings.API_URL_GET_DEVICE + mMqttClientId;
                    Request request = new Request.Builder()
                            .url(urlGetMqttServer)
                            .build();
                    LogTool.i("query mqtt server from : " + mConnectPool.getUrl());
                    try {
                        Response response = okHttpClient.newCall(request).execute();
                        if (response == null || !response.isSuccessful()) continue;
                        message = response.body().string();
                    } catch (Exception e) {
                        message = null;
                    }
                    if (!TextUtils.isEmpty(message)) break;
                    mConnectPool.moveIndexToNext();
                }
                mConnectPool.reset();
                // message is null if every attempt failed; it is stored before getMqttServerUrl()
                // builds the URL.
                PushSettings.MQTT_SERVER_QUERIED = message;
                String mqttServerUrl = PushSettings.getMqttServerUrl();
                String serverUri = mZallarixDNSClient.resolveURLString(mqttServerUrl);
                // && binds tighter than ||, so a new client is built when there is none, or when
                // the current one is idle and points at a different resolved URI. An idle client
                // on the same URI is reused.
                if (null == mMqttAsyncClient || !mMqttAsyncClient.isConnected() && !isConnecting()
                        && !mMqttAsyncClient.getServerURI().equals(serverUri)) {
                    if (null != mMqttAsyncClient) {
                        // the server gave another address than the disconnected client's
                        mMqttAsyncClient.close();
                    }
                    LogTool.e(mqttServerUrl + " mMqttClientId:" + mMqttClientId);
                    LogTool.i("server url " + mqttServerUrl);
                    mMqttAsyncClient = new MqttAsyncClient(
                            serverUri, mMqttClientId,
                            null, new AlarmPingSender(mPushService));
                }
                // Reached when the reused client is still connected or mid-connect. It is
                // disconnected with a timeout in milliseconds (seconds × 1000) and rebuilt for the
                // same address, so the run always ends in a fresh connect.
                if (mMqttAsyncClient.isConnected() || isConnecting()) {
                    LogTool.i("Actively disconnecting from MQTT server.");
                    mMqttAsyncClient.disconnect(PushSettings.disconnectTimeout * 1000);
                    mMqttAsyncClient.close();
                    // (re)-instantiate object
                    mMqttAsyncClient = new MqttAsyncClient(
                            mZallarixDNSClient.resolveURLString(mqttServerUrl), mMqttClientId,
                            null, new AlarmPingSender(mPushService));
                }
                // The callback must be set before connect() so that losses and messages arriving
                // right after the connect reach this class.
                mMqttAsyncClient.setCallback(PushConnectionManager.this);
                // connect() returns at once; keeping the token lets isConnecting() report true
                // until it completes.
                mIMqttToken = mMqttAsyncClient.connect(mMqttConnectOptions, null,
                        new IMqttActionListener() {

                            @Override
                            public void onSuccess(IMqttToken asyncActionToken) {
                                LogTool.i("MQTT Connection established.");
                                // do subscription
                                try {
                                    // success, reset retry interval
                                    PushSettings.resetWakeUpNetworkRetryInterval();
                                    AlarmManager retryNetworkAlarmManager = (AlarmManager) mPushService
                                            .getSystemService(Context.ALARM_SERVICE);
                                    // The connection is up, so any pending retry alarm is removed.
                                    retryNetworkAlarmManager.cancel(mRetryNetworkPendingIntent);
                                    // Subscriptions use QoS 1, and the topic names are
                                    // "personal_<clientId>" and "group_<groupId>".
                                    mMqttAsyncClient.subscribe("personal_" + mMqttClientId, 1);
                                    // Joined groups are subscribed and quitted ones unsubscribed.
                                    // clearQuitGroups() runs only after this loop, so each quitted
                                    // group is unsubscribed before it is cleared.
                                    for (Map.Entry<?, GroupInfo> g : mPushService.mGlobalDeviceManager.groups
                                            .entrySet()) {
                                        if (g.getValue().status == GroupInfo.STATUS_JOINED) {
                                            mMqttAsyncClient.subscribe("group_" + g.getValue().id, 1);
                                            LogTool.d("Subscribed to group_" + g.getValue().id);
                                        } else if (g.getValue().status == GroupInfo.STATUS_QUITTED) {
                                            mMqttAsyncClient.unsubscribe("group_" + g.getValue().id);
                                            LogTool.d("Unsubscribed to group_" + g.getValue().id);
                                        }
                                    }
                                    mPushService.mGlobalDeviceManager.clearQuitGroups();
                                } catch (MqttException e1) {
                                    LogTool.d("Failed on Subscription.");
                                    e1.printStackTrace();
                                    // A subscription failure takes the same retry path as a lost
                                    // connection.
                                    connectionLost(e1);
                                }
                            }

                            @Override
                            public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                                LogTool.d("Failed on Connection." + exception.getMessage());
                                // A failed connect schedules the retry alarm rather than trying
                                // again at once.
                                connectionLost(exception);
                            }

                            // No callback is given here, so nothing happens.
                            public void onNotExecuted(IMqttToken iMqttToken) {
                            }

                        });
            } catch (MqttException e) {
                LogTool.i("MQTT Network Error " + e.getMessage());
                LogTool.e("MqttException:"+e.getMessage());
                connectionLost(e);
            } catch (IOException e) {
                LogTool.i("IOException " + e.getMessage());
                LogTool.e("IOException:"+e.getMessage());
                connectionLost(e);
            } catch (Exception e) {
                LogTool.i("Exception " + e.getMessage());
                LogTool.e("Exception:"+e.getMessage());
                connectionLost(e);
            }
        }
    }

    /**
     * Does nothing when the device manager is already ready. It starts ClientThread only if
     * recoverData() leaves it ready.
     */
    class InitThread extends Thread {

        @Override
        public void run() {
            // recover basic info if it is not ready yet
            if (!mPushService.mGlobalDeviceManager.isReady) {
                try {
                    mPushService.mGlobalDeviceManager.recoverData();
                    if (mPushService.mGlobalDeviceManager.isReady) {
                        // Id and key are copied before ClientThread starts, because that thread
                        // reads both.
                        mMqttClientId = mPushService.mGlobalDeviceManager.deviceId;
                        mEncryptionKey = mPushService.mGlobalDeviceManager.encryptionKey;
                        mClientThread = new ClientThread();
                        mClientThread.start();
                    }
                } catch (Exception e) {
                    LogTool.d("Cannot retrieve basic information from network. Push service will not start working until "
                            + "network is available and relevant meta data are downloaded.");
                    // a failed group sync leaves isReady set: the retry must start over
                    mPushService.mGlobalDeviceManager.shouldReloadDataFromStorage();
                    connectionLost(e);
                }
            }
        }
    }

    // the served client has no isConnecting(): a connect is under way while its token is open
    private boolean isConnecting() {
        return mIMqttToken != null && !mIMqttToken.isComplete();
    }

    /**
     * True while a client exists and is connected or has a connect still pending.
     */
    public boolean isStartToConnect() {
        return mMqttAsyncClient != null
                && (mMqttAsyncClient.isConnected() || isConnecting());
    }
}
