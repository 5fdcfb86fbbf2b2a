/*
 * Receives FCM messages and token refreshes and routes them. A data payload whose "isCustom" is
 * true passes its "content" field to FireBaseUtils.receiveMsg. Any other data payload becomes a
 * style-1 PushMessage built from its "title" and "body", broadcast to ApplicationSideReceiver in
 * this app's own package. Notification payloads and empty messages are only logged. New tokens go
 * to FireBaseUtils.updateToken, which delivers them only if a token callback is registered.
 */
package com.zallarix.pushservice.sdk.fcm;

import android.content.ComponentName;
import android.content.Intent;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.ApplicationSideReceiver;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.CommonContentMessage;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

  private final boolean CAN_PRINT_SENSITIVE = false;

  /**
   * These keys are looked up in the FCM data map by onMessageReceived and by NotificationMsgWrapper.
   */
  public static String TITLE_KEY = "title";
  public static String BODY_KEY = "body";
  public static String CONTENT_KEY = "content";
  public static String IS_CUSTOM_KEY = "isCustom";


  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);

    FireBaseUtils.log("收到推送" + " From: " + remoteMessage.getFrom());
    FireBaseUtils.log("收到推送" + " From: " + remoteMessage.toString());


    Map<String, String> msg = new HashMap<>();
    if (remoteMessage.getData().size() > 0) {
      FireBaseUtils.log("收到推送" + " Message data payload size: " + remoteMessage.getData().size());
      // Boolean.parseBoolean gives false for a missing key or any value other than "true"
      // (ignoring case), so such payloads take the notification branch.
      boolean isCustom = Boolean.parseBoolean(remoteMessage.getData().get(IS_CUSTOM_KEY));
      FireBaseUtils.log("收到推送" + " isCustom: " + isCustom);

      if (isCustom) {
        String content = remoteMessage.getData().get(CONTENT_KEY);
        FireBaseUtils.log("收到推送" + " content: " + content);

        // A custom message with empty or missing content is dropped; it does not fall back to the
        // notification path.
        if (!TextUtils.isEmpty(content)) {
          FireBaseUtils.receiveMsg(content);
        }
      } else {
        // The wrapper reads "title" and "body" from the same data map that was checked for
        // "isCustom".
        sendNotification(new NotificationMsgWrapper(remoteMessage.getData()));
      }

    }

    // A notification payload is only logged here; the data branch above is the only path that
    // broadcasts anything.
    if (remoteMessage.getNotification() != null) {
      FireBaseUtils.log("收到通知" + " Message Notification title: " + remoteMessage.getNotification().getTitle() + " body: " + remoteMessage.getNotification().getBody());
      msg.put(TITLE_KEY, remoteMessage.getNotification().getTitle());
      msg.put(BODY_KEY, remoteMessage.getNotification().getBody());
    }

    if (remoteMessage.getData().size() > 0 || remoteMessage.getNotification() != null) {
    } else {
      FireBaseUtils.log("onMessageReceived empty msg ?!");
    }
  }


  @Override
  public void onNewToken(final String refreshedToken) {
    super.onNewToken(refreshedToken);
    FireBaseUtils.log("刷新Token" + " Refreshed token: " + refreshedToken);
    // Firebase may call this before FireBaseUtils.register has stored a callback. The token is
    // then dropped, and register's own getToken request supplies it later.
    sendRegistrationToServer(refreshedToken);
  }


  /**
   * Hands the new token to FireBaseUtils.
   *
   * @param token The new token.
   */
  private void sendRegistrationToServer(String token) {
    FireBaseUtils.updateToken(token);
  }


  private void sendNotification(NotificationMsgWrapper msg) {
    // The message is dropped only if both title and body are empty. For example, title "Hi" with
    // no body is still broadcast, with a null notification text.
    if (TextUtils.isEmpty(msg.getTitle()) && TextUtils.isEmpty(msg.getBody())) {
      FireBaseUtils.log("can not send empty title and body");
      return;
    }
    PushMessage pushMessage = genCommonPushMsg(msg);
    FireBaseUtils.log("收到推送" + " pushMessage: "
        + pushMessage.packageName + "\n" + pushMessage.toString() + "\n" + msg.getTitle() + "\n" + msg.getBody());

    sendNotification(pushMessage);
  }

  private void sendNotification(PushMessage pushMessage) {
    Intent intent = new Intent();
    intent.setAction("com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE");
    // Both setPackage and the explicit component point at this app, because genCommonPushMsg fills
    // packageName with getPackageName().
    intent.setPackage(pushMessage.packageName);
    intent.setComponent(new ComponentName(getPackageName(), ApplicationSideReceiver.class.getName()));
    // FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the receiver even when the app is in
    // the stopped state.
    intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    intent.putExtra("APP_PUSH_MESSAGE", pushMessage);
    BroadcastUtil.sendBroadcastResponseAsService(getApplicationContext(), intent);
    LogTool.d("Send broadcast " + pushMessage.style
        + ", " + pushMessage.packageName);
  }


  private PushMessage genCommonPushMsg(NotificationMsgWrapper msg) {
    PushMessage pushMessage = new PushMessage();
    pushMessage.packageName = getPackageName();
    pushMessage.style = 1;
    pushMessage.commonContentMessage = new CommonContentMessage();
    pushMessage.commonContentMessage.notificationTitle = msg.getTitle();
    pushMessage.commonContentMessage.notificationText = msg.getBody();
    return pushMessage;
  }

  /**
   * Holds the FCM data map by reference and copies nothing; each getter returns null for a missing
   * key.
   */
  class NotificationMsgWrapper {

    private final Map<String, String> notification;

    public NotificationMsgWrapper(Map<String, String> notification) {
      this.notification = notification;
    }

    public String getTitle() {
      return notification.get(TITLE_KEY);
    }

    public String getBody() {
      return notification.get(BODY_KEY);
    }
  }


}
