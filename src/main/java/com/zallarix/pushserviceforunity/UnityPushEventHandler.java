/*
 * Relays each push event to Unity in two ways. First it sends a UnitySendMessage to the scene
 * object named PushService, carrying one string. Then, if PushServiceManager.EventHandler has been
 * set, it calls that handler directly with typed arguments. Because UnitySendMessage carries a
 * single string argument, PackMessage flattens the title, text, date and silent flag into one
 * string. The direct handler receives those same values as separate parameters.
 */
package com.zallarix.pushserviceforunity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.pushservice.sdk.NotificationSettings;
import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.StandardCharsets;

public class UnityPushEventHandler extends PushEventHandler {

    @Override
    public void onBindSuccessEvent(BoundApplicationInfo boundApplicationInfo, Context context) {
        Log.d("~~~~~~PushService","原生层回调，准备调用Unity");

        // Unity always receives the device id first. The project handler is called afterwards, and
        // only if Init registered one.
        UnityPlayer.UnitySendMessage("PushService",
                "OnBindSuccessEvent", boundApplicationInfo.deviceId);

        if (PushServiceManager.EventHandler != null) {
            Log.d("~~~~~~PushService","准备回调项目传入的OnBindSuccess");
            PushServiceManager.EventHandler.OnBindSuccessEvent(boundApplicationInfo.deviceId);
        }
    }

    @Override
    public void onReceiveCustomMessageEvent(PushMessage pushMessage, Context context) {
        // Only the custom payload, as text, goes to Unity, while the project handler receives the
        // whole PushMessage.
        UnityPlayer.UnitySendMessage("PushService", "OnReceiveCustomMessageEvent",
                new String(pushMessage.payload, StandardCharsets.UTF_8));

        if (PushServiceManager.EventHandler != null) {
            PushServiceManager.EventHandler.OnReceiveCustomMessageEvent(pushMessage);
        }
    }

    @Override
    public NotificationSettings onReceiveCommonMessageEvent(PushMessage pushMessage, Context context) {
        // Returned as a fresh default NotificationSettings with nothing changed, so this handler
        // applies no per-message customisation.
        NotificationSettings settings = new NotificationSettings();
        UnityPlayer.UnitySendMessage("PushService", "OnReceiveCommonMessageEvent",
                PackMessage(pushMessage.commonContentMessage.notificationTitle,
                pushMessage.commonContentMessage.notificationText, pushMessage.date,
                        pushMessage.commonContentMessage.silent));

        if (PushServiceManager.EventHandler != null) {
            PushServiceManager.EventHandler.OnReceiveCommonMessageEvent(
                    pushMessage.commonContentMessage.notificationTitle,
                pushMessage.commonContentMessage.notificationText, pushMessage.date,
                        pushMessage.commonContentMessage.silent);
        }

        return settings;
    }

    @Override
    public void onClickCommonMessageEvent(Bundle bundle, PushMessage pushMessage, Context context) {
        // Runs the base class's click handling before the click is relayed to Unity and the
        // project handler.
        super.onClickCommonMessageEvent(bundle, pushMessage, context);
        UnityPlayer.UnitySendMessage("PushService", "OnClickCommonMessage",
                PackMessage(pushMessage.commonContentMessage.notificationTitle,
                        pushMessage.commonContentMessage.notificationText, pushMessage.date,
                        pushMessage.commonContentMessage.silent));

        // Receives the same four values that PackMessage joined for Unity, passed here as separate
        // parameters.
        if (PushServiceManager.EventHandler != null) {
            PushServiceManager.EventHandler.OnClickCommonMessageEvent(
                    pushMessage.commonContentMessage.notificationTitle,
                    pushMessage.commonContentMessage.notificationText,
                    pushMessage.date,
                    pushMessage.commonContentMessage.silent);
        }
    }

    /**
     * Joins the fields with the separator _+_. For example, title "Hi", text "Go", date 1700 and
     * silent false give "Hi_+_Go_+_1700_+_false". A null title or text appears as the word null.
     */
    public String PackMessage(
            String notificationTitle, String notificationText, long messageDate, boolean silent) {
        return notificationTitle + "_+_" + notificationText + "_+_" +
                String.valueOf(messageDate) + "_+_" + String.valueOf(silent);
    }
}
