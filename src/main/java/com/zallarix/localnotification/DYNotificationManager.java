/*
 * Static bridge, called from the Unity side, that turns local-notification requests and activity
 * lifecycle events into Intents for DYNotificationService. Each Intent carries an integer
 * "startType" extra that selects the action. Init must run first: it stores the current Unity
 * activity in sActivity, which every other method uses. On API level 26 and above, Init also
 * clears the flag, so every forwarding method then returns without doing anything. Add and remove
 * requests are posted to the UI thread before the service is started, while lifecycle events are
 * sent directly.
 */
package com.zallarix.localnotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

public class DYNotificationManager {

    private static Activity sActivity = null;
    /**
     * Starts true, and only Init can clear it (on API 26+); nothing sets it back to true, so once
     * cleared every service call is skipped for the rest of the process.
     */
    private static boolean sCanStartDYNotificationService = true;

    //设置MainActivity Name
    public static void SetMainUnityActivityName(String str) {
        // A null or empty name falls back to the package name plus ".UnityPlayerActivity", e.g.
        // package "a.b" gives "a.b.UnityPlayerActivity"; this path reads sActivity, so Init must
        // have run first.
        if (IsNullOrEmpty(str)){
            DYNotificationDefine.UNITY_ACTIVITY_NAME = sActivity.getApplicationInfo().packageName + ".UnityPlayerActivity";
            return;
        }
        DYNotificationDefine.UNITY_ACTIVITY_NAME = str;
    }

    private static boolean IsNullOrEmpty(String str) {
        if (str == null)
            return true;
        else return str.isEmpty();
    }

    //初始化
    public static void Init() {
        // On API level 26 and above the service path is turned off completely, not just for some
        // calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sCanStartDYNotificationService = false;
        }
        // Stored before the service is started because initDYNotificationService uses it as the
        // Intent's context.
        sActivity = UnityPlayer.currentActivity;
        if (sCanStartDYNotificationService) {
            initDYNotificationService();
        }
    }

    //初始化通知服务
    private static void initDYNotificationService() {
        if (!sCanStartDYNotificationService)
            return;

        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra("startType", 1); //1为加载服务
        sActivity.startService(intent);
    }

    //通知服务销毁Activity
    private static void notifyServiceDestroyActivity() {
        if (!sCanStartDYNotificationService)
            return;

        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra("startType", 3); //销毁Activity
        sActivity.startService(intent);
    }

    //通知服务后台休眠
    private static void notifyBackgroundActivity() {
        if (!sCanStartDYNotificationService)
            return;

        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra("startType", 6); //6为后台休眠服务
        sActivity.startService(intent);
    }

    //通知服务前台激活
    private static void notifyForegroundActivity() {
        if (!sCanStartDYNotificationService)
            return;

        Intent intent = new Intent();
        intent.setClass(sActivity, DYNotificationService.class);
        intent.putExtra("startType", 7); //7为前台激活服务
        sActivity.startService(intent);
    }

    //添加一次性本地通知
    public static void addLocalNotification(final int nSec, final String title, final String strPushContent, final int tag, final boolean bUseSound) {
        // One-shot variant: it uses repeat type 0 and an empty sound path, and reorders the
        // arguments because the full overload takes bUseSound before soundPath and tag last.
        addLocalNotification(nSec, 0, title, strPushContent, bUseSound, "", tag);
    }

    //添加本地通知
    public static void addLocalNotification(final int nSec, final int nRepeatIntervalType, final String title, final String strPushContent,
                                            final boolean bUseSound, final String soundPath, final int tag) {
        if (!sCanStartDYNotificationService)
            return;

        // The work is posted to the UI thread, and the parameters are final so the Runnable can
        // capture them.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The no-arg constructor copies the current UNITY_ACTIVITY_NAME, so
                // SetMainUnityActivityName has to be called before notifications are added.
                DYNotificationMessage notifMessage = new DYNotificationMessage();
                notifMessage._tag = tag;
                notifMessage._title = title;
                notifMessage._message = strPushContent;
                // The trigger time is in epoch seconds. For example, 1,000,000,000,500 ms divides
                // down to 1,000,000,000 s, and with nSec 60 the result is 1,000,000,060; the
                // leftover milliseconds are dropped.
                notifMessage._notifTime = (System.currentTimeMillis() / 1000) + nSec;
                notifMessage._repeatType = nRepeatIntervalType;
                notifMessage._bUseSound = bUseSound;
                notifMessage._soundPath = soundPath;

                Intent intent = new Intent();
                intent.setClass(sActivity, DYNotificationService.class);
                // The message goes in as a Serializable extra under the key "UnityPlayerActivity",
                // despite what the key name suggests.
                intent.putExtra("UnityPlayerActivity", notifMessage);
                intent.putExtra("startType", 2); //添加通知
                sActivity.startService(intent);
            }
        });
    }

    //删除本地通知
    public static void removeLocalNotification(final int tag) {
        if (!sCanStartDYNotificationService)
            return;

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(sActivity, DYNotificationService.class);
                intent.putExtra("startType", 4); //删除通知
                // The tag should match the one given to addLocalNotification for the notification
                // being removed.
                intent.putExtra("removeTag", tag);
                sActivity.startService(intent);
            }
        });
    }

    //删除全部本地通知
    public static void removeAllLocalNotifications() {
        if (!sCanStartDYNotificationService)
            return;

        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(sActivity, DYNotificationService.class);
                intent.putExtra("startType", 5); //删除所有通知
                sActivity.startService(intent);
            }
        });
    }

    //加载所有缓存Tag
    public static String loadAllSavedTags() {
        // This is not gated by the flag, so it still works on API 26+, but it needs sActivity from
        // Init. It returns "" when nothing is stored under "notify_all_tags".
        SharedPreferences sp = sActivity.getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);
        return sp.getString("notify_all_tags", "");
    }

    //Activity响应onResume
    public static void onResume() {
        // The flag is checked here and again inside the notify method, so either check alone is
        // enough to skip the call.
        if (!sCanStartDYNotificationService)
            return;

        notifyForegroundActivity();
    }

    //Activity响应onPause
    public static void onPause() {
        if (!sCanStartDYNotificationService)
            return;

        notifyBackgroundActivity();
    }

    //Activity响应onDestroy
    public static void onDestroy() {
        if (!sCanStartDYNotificationService)
            return;

        notifyServiceDestroyActivity();
    }

}
