/*
 * Names shared by the manager, the messages and the service. UNITY_ACTIVITY_NAME is the activity a
 * tap on a posted notification opens; it starts as the game's Unity activity (the launcher) and
 * DYNotificationManager.SetMainUnityActivityName changes it.
 */
package com.zallarix.localnotification;

public class DYNotificationDefine {

    public static String UNITY_ACTIVITY_NAME = "com.zallarix.pub.PubUnityPlayerActivity";

}
