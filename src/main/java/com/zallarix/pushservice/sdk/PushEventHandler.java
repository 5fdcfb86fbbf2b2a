/*
 * Base class an application extends to receive push events. Subclasses must handle bind results
 * and custom messages. They may override how a common message becomes notification settings, and
 * what a tap on a common message opens. The default tap handling picks one target in priority
 * order: a named activity class, then a URL, then the app's launch activity.
 */
package com.zallarix.pushservice.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public abstract class PushEventHandler {

    // must override
    public abstract void onBindSuccessEvent(BoundApplicationInfo boundApplicationInfo, Context context);
    public abstract void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context);


    /* default notification settings */
    public NotificationSettings onReceiveCommonMessageEvent(PushMessage pushMessage, Context context) {
        // A fresh NotificationSettings supplies the defaults. PushMessageReceiver reads its
        // smallIconResId, notificationChannel and notificationId.
        return new NotificationSettings();
    }

    /* opens the message's activity, url or the launcher activity */
    public void onClickCommonMessageEvent(Bundle extra, PushMessage pushMessage, Context context) {
        if(pushMessage == null) {
            return;
        }

        try {
            // The class name is tried first, so a message that carries both a class name and a URL
            // opens the activity and ignores the URL.
            if (!TextUtils.isEmpty(pushMessage.commonContentMessage.intent)) {
                LogTool.i("onClick:" + pushMessage.commonContentMessage.intent);

                Intent intent = new Intent(context, Class.forName(pushMessage.commonContentMessage.intent));
                intent.putExtras(extra);
                // Starting an activity from a non-activity context, such as the receiver context
                // this is called with, requires FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else if (!TextUtils.isEmpty(pushMessage.commonContentMessage.url)) {
                LogTool.i("onClick:" + pushMessage.commonContentMessage.url);

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(pushMessage.commonContentMessage.url));
                context.startActivity(intent);
            } else {
                LogTool.i("onClick: start default");

                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                intent.putExtras(extra);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (Exception ex) {
            // Any failure ends here, including ClassNotFoundException from Class.forName, and
            // nothing is rethrown. The logged name is the intent field even when the URL or
            // default branch failed.
            LogTool.w("No activity definition found for " + pushMessage.commonContentMessage.intent + ", will not start activity.");
        }
    }
}
