/*
 * Receives a delivered push message and dispatches it by style. For style 1 (common) it asks the
 * application for NotificationSettings. Only when the stored mix flag is set does it build and
 * post a system notification itself. Style 2 (custom) goes straight to the application's
 * custom-message handler. A tap on the notification does not open the target directly: it sends a
 * click-callback broadcast to ApplicationSideReceiver carrying the target's extras and the
 * PushMessage.
 */
package com.zallarix.pushservice.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Id of the fallback channel that is created on API 26+ when the settings supply no channel.
     * Its visible name is the package name.
     */
    private static final String CHANNEL_ID = "push_sdk_channel";

    public PushMessageReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushMessage pushMessage = (PushMessage) intent.getSerializableExtra("APP_PUSH_MESSAGE");
        if (pushMessage == null) {
            LogTool.e("null push message.");
            return;
        }

        // Any style other than 1 or 2 is dropped without a log line.
        if (pushMessage.style == 1) {
            LogTool.d("PushMessageReceiver(onReceive): PUSH_STYLE_COMMON");

            // This is called even when the mix flag is off, so the application's handler sees
            // every common message.
            NotificationSettings notificationSettings = ZallarixPushProxy.onReceiveCommonMessageEvent(pushMessage, context);

            SharedPreferences sp = context.getSharedPreferences(ZallarixPushProxy.PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
            // The flag defaults to false, so without a stored true value the SDK posts no
            // notification for common messages.
            boolean isMix = sp.getBoolean(ZallarixPushProxy.KEY_EVENT_HANDLER_MIX, false);
            if (isMix) {
                LogTool.d("PushMessageReceiver: isMix");
                // make notification
                Notification.Builder builder = new Notification.Builder(context);

                int smallIconId = 0;
                // A value of -1 means the application chose no icon, so the app's own icon from
                // ApplicationInfo is used. If the package lookup fails, the id stays 0.
                if (notificationSettings.smallIconResId != -1) {
                    smallIconId = notificationSettings.smallIconResId;
                } else {
                    try {
                        PackageManager pm = context.getPackageManager();
                        ApplicationInfo applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
                        smallIconId = applicationInfo.icon;
                    } catch (PackageManager.NameNotFoundException ex) {
                        LogTool.e("Cannot find the package, may be unistalling itself.");
                    }
                }

                builder.setSmallIcon(smallIconId);
                builder.setContentTitle(pushMessage.commonContentMessage.notificationTitle);
                builder.setContentText(pushMessage.commonContentMessage.notificationText);
                builder.setTicker(pushMessage.commonContentMessage.notificationText);

                // channel id
                NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Notification channels exist only from API 26. Below that the builder gets no
                // channel id.
                if (Build.VERSION.SDK_INT >= 26) {
                    try {
                        if (notificationSettings.notificationChannel != null) {
                            // create notification channel
                            builder.setChannelId(notificationSettings.notificationChannel.getId());
                            // NotificationManager allows re-creating a channel whose id already
                            // exists, so this can safely run for every message.
                            notificationManager.createNotificationChannel(notificationSettings.notificationChannel);
                        } else {
                            // create default notification channel
                            builder.setChannelId(CHANNEL_ID);

                            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT);
                            notificationManager.createNotificationChannel(notificationChannel);
                        }
                    } catch (Exception e) {
                        // A channel failure only logs. Building and posting the notification
                        // continue.
                        LogTool.e("fail to create channel: " + e.getMessage());
                    }
                }

                // silent
                if (!pushMessage.commonContentMessage.silent) {
                    // Non-silent messages get the default notification sound and, on API 16+, high
                    // priority. Silent ones keep the builder defaults.
                    builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

                    if (Build.VERSION.SDK_INT >= 16) {
                        builder.setPriority(Notification.PRIORITY_HIGH);
                    }
                }

                // click intent
                Intent targetIntent = new Intent();
                try {
                    // Same target order as PushEventHandler.onClickCommonMessageEvent: activity
                    // class name, then URL, then launch activity.
                    if (!TextUtils.isEmpty(pushMessage.commonContentMessage.intent)) {
                        LogTool.i("onClick:" + pushMessage.commonContentMessage.intent);

                        targetIntent = new Intent(context, Class.forName(pushMessage.commonContentMessage.intent));
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    } else if (!TextUtils.isEmpty(pushMessage.commonContentMessage.url)) {
                        LogTool.i("onClick:" + pushMessage.commonContentMessage.url);

                        targetIntent = new Intent();
                        targetIntent.setAction(Intent.ACTION_VIEW);
                        targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        targetIntent.setData(Uri.parse(pushMessage.commonContentMessage.url));
                    } else {
                        LogTool.i("onClick: start default");

                        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                        // an app without a launcher activity keeps the empty intent for the extras
                        targetIntent = launchIntent != null ? launchIntent : targetIntent;
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                } catch (Exception ex) {
                    // If Class.forName fails, targetIntent stays the empty Intent created above,
                    // so the extras below still have an intent to go on.
                    LogTool.w("No activity definition found for " + pushMessage.commonContentMessage.intent + ", will not start activity.");
                }

                // set intent extras
                if (pushMessage.commonContentMessage.intentExtras != null) {
                    try {
                        // intentExtras is a JSON object string, and each top-level value becomes
                        // one extra. Example: {"id":7,"tags":[1,2]} gives id as an Integer extra
                        // and tags as the string "[1,2]".
                        JSONObject mainObject = new JSONObject(pushMessage.commonContentMessage.intentExtras);
                        for (Iterator iterator = mainObject.keys(); iterator.hasNext();) {
                            String key = (String) iterator.next();
                            Object value = mainObject.get(key);

                            if (value instanceof Serializable) {
                                targetIntent.putExtra(key, (Serializable)value);
                            } else if (value instanceof org.json.JSONObject ||value instanceof org.json.JSONArray) {
                                targetIntent.putExtra(key, value.toString());
                                LogTool.w("IntentExtras does not support nested object, will generate json string for field:" + key);
                            } else {
                                // Values that are neither Serializable nor JSON containers, such
                                // as JSONObject.NULL, reach this branch, and their key is dropped.
                                LogTool.w("IntentExtras does not support nested object, will skip field:" + key);
                            }

                        }
                    } catch (JSONException jsonEx) {
                        // Malformed JSON fails in the JSONObject constructor, so no extras are
                        // added, but the notification is still posted.
                        LogTool.w("Malformed JSON data from Push Message Extras, Will skip these data");
                    }
                }

                targetIntent.setPackage(context.getPackageName());
                // the tap goes through the click callback, which tells the handler and opens the target
                Intent clickIntent = new Intent("com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK");
                clickIntent.setComponent(new ComponentName(context, ApplicationSideReceiver.class));
                // putExtras copies only the target intent's extras, not its component, data or
                // flags. The click handler re-resolves the activity, URL or launch target from the
                // PushMessage added next.
                clickIntent.putExtras(targetIntent);
                clickIntent.putExtra("APP_PUSH_MESSAGE", pushMessage);
                PendingIntent contentIntent = null;
                if (Build.VERSION.SDK_INT >= 23) {
                    // notificationId doubles as the request code, so notifications with different
                    // ids keep separate PendingIntents. FLAG_IMMUTABLE exists only from API 23.
                    contentIntent = PendingIntent.getBroadcast(context, notificationSettings.notificationId, clickIntent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    // Before API 23, FLAG_ONE_SHOT lets the tap be delivered only once.
                    contentIntent = PendingIntent.getBroadcast(context, notificationSettings.notificationId, clickIntent, PendingIntent.FLAG_ONE_SHOT);
                }

                LogTool.i("PushMessageReceiver set PendingIntent");

                builder.setContentIntent(contentIntent);
                builder.setAutoCancel(true);

                // Posting with the id of an earlier notification replaces that notification.
                notificationManager.notify(notificationSettings.notificationId, builder.getNotification());
            }

        } else if (pushMessage.style == 2) {
            LogTool.d("PushMessageReceiver(onReceive): PUSH_STYLE_CUSTOM");

            // Custom messages post nothing here; the application's handler decides what to show.
            ZallarixPushProxy.onReceiveCustomMessageEvent(pushMessage, context);
        }
    }
}
