/*
 * Wraps Firebase Cloud Messaging for the SDK. register checks Google Play services, stores a token
 * callback and asks FirebaseMessaging for the current token. updateToken and receiveMsg relay
 * tokens and custom message content to the stored callbacks on the main thread. Both callbacks
 * live in static fields, so one of each is shared across the process and the last setter wins.
 * MyFirebaseMessagingService also calls updateToken and receiveMsg, so tokens or messages arriving
 * before a callback is set are dropped.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class FireBaseUtils {
    private static final boolean FLAG_CHECK_STATUS = false;
    private static final boolean FLAG_MAIN_PROCESS_LIMIT = false;
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    private static IFCMTokenCallback sTokenCallback;
    private static IFCMMsgCallback sMsgCallback;

    /**
     * Returns true once the token request is issued, not when a token arrives; the token comes
     * later through updateToken. Returns false with no state change if the callback is null or
     * Play services are unavailable.
     */
    public static boolean register(Context context, IFCMTokenCallback callback) {
        if (callback == null) {
            log("fcm  callback is null");
            return false;
        }
        if (!checkPlayServices(context)) {
            log("no support google play");
            return false;
        }

        // The callback must be stored before the request, so that updateToken finds it when the
        // asynchronous completion fires.
        sTokenCallback = callback;
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // A failed fetch is only logged and the callback is never told, so callers
                        // see no token rather than an error.
                        if (!task.isSuccessful()) {
                            log("Fetching FCM registration token failed:" + task.getException().getMessage());
                            return;
                        }
                        try{
                            final String  token = task.getResult();
                            if (token != null) {
                                updateToken(token);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                });
        return true;

    }

    /**
     * Clears only the token callback. The message callback and any Firebase topic subscriptions
     * stay as they are.
     */
    public static void unregister() {
        sTokenCallback = null;
    }

    public static void setMsgCallback(IFCMMsgCallback callback) {
        sMsgCallback = callback;
    }

    public static void log(String msg) {
        LogTool.d("FireBasePush" + msg);
    }


    public static void updateToken(final String token) {
        // A null or empty token, or a missing callback, is ignored without logging.
        if (sTokenCallback != null && !TextUtils.isEmpty(token)) {
            log("update token " + token);
            // Posting to the main looper means the callback always runs on the main thread,
            // whichever thread called updateToken.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // unregister may have run since the check above
                    IFCMTokenCallback callback = sTokenCallback;
                    if (callback != null) {
                        callback.updateToken(token);
                    }
                }
            });

        }
    }

    public static void receiveMsg(final String msg) {
        // Same gating and main-thread delivery as updateToken, but for the message callback set by
        // setMsgCallback.
        if (sMsgCallback != null && !TextUtils.isEmpty(msg)) {
            log("receiveMsg msg " + msg);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // setMsgCallback(null) may have run since the check above
                    IFCMMsgCallback callback = sMsgCallback;
                    if (callback != null) {
                        callback.receiveMsg(msg);
                    }
                }
            });
        }
    }


    /**
     * 检查设备是否可用 Google Play 服务
     *
     * @return 可用时返回 true
     */
    private static boolean checkPlayServices(Context context) {
        // Only ConnectionResult.SUCCESS counts. States that Play services report as resolvable,
        // such as an out-of-date version, also make register return false.
        final  int resultCode= GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        return resultCode == ConnectionResult.SUCCESS;
    }


    public  static void subscribeToTopic(String topic){
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static  void unsubscribeFromTopic(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

}
