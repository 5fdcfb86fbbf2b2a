/*
 * Handles a tap on a push notification. It takes the serialized PushMessage out of the broadcast
 * and passes the remaining extras and the message to the application's click handler through
 * ZallarixPushProxy. It then forwards a PUSH_MESSAGE_CLICKED broadcast to PushServiceInvoker.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.global.PushServiceInvoker;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;

class PushMessageClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extra = intent.getExtras();
        PushMessage pushMessage = (PushMessage) extra.getSerializable("APP_PUSH_MESSAGE");
        // Removing the message leaves only the target intent's own extras, which the default
        // handler puts on the activity it starts.
        extra.remove("APP_PUSH_MESSAGE");

        ZallarixPushProxy.onClickCommonMessageEvent(extra, pushMessage, context);

        Intent forwardIntent = new Intent();
        forwardIntent.setAction("com.zallarix.pushservice.sdk.event.PUSH_MESSAGE_CLICKED");
        forwardIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        forwardIntent.setComponent(new ComponentName(context, PushServiceInvoker.class.getName()));
        BroadcastUtil.sendBroadcast(context, forwardIntent);
    }
}
