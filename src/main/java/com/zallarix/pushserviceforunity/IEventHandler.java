/*
 * The game's push event handler: Unity's C# side implements it (AndroidJavaProxy) and hands it to
 * PushServiceManager.Init; UnityPushEventHandler calls it after each UnitySendMessage.
 */
package com.zallarix.pushserviceforunity;

import com.zallarix.pushservice.sdk.shared.data.PushMessage;

public interface IEventHandler {
    void OnBindSuccessEvent(String deviceId);

    void OnReceiveCustomMessageEvent(PushMessage pushMessage);

    void OnReceiveCommonMessageEvent(String notificationTitle, String notificationText,
                                     long messageDate, boolean silent);

    void OnClickCommonMessageEvent(String notificationTitle, String notificationText,
                                   long messageDate, boolean silent);
}
