/*
 * Public entry point of the push SDK. bindPushService turns on debug logging, initializes LogTool
 * for the client process, and optionally disables broadcast receivers of vendor channels the
 * device does not support. It then stores the handler class and flags in the shared push
 * preferences and runs the PushParam's handler chain, which tries channels in order. The remaining
 * static helpers cancel a notification, check whether notifications or a single channel are
 * enabled, and open the app's system notification settings.
 */
package com.zallarix.pushservice.sdk.object;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.zallarix.pushservice.sdk.PushEventHandler;
import com.zallarix.pushservice.sdk.channel.ZallarixFlymeMessageReceiver;
import com.zallarix.pushservice.sdk.channel.ZallarixVivoMessageReceiver;
import com.zallarix.pushservice.sdk.channel.ZallarixXMMessageReceiver;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.huawei.hms.support.api.push.PushMsgReceiver;
import com.huawei.hms.support.api.push.PushReceiver;
import com.xiaomi.push.service.receivers.NetworkStatusReceiver;
import com.xiaomi.push.service.receivers.PingReceiver;

import java.util.ArrayList;
import java.util.List;

public class ZallarixPushClient {

    private ZallarixPushClient() {
    }

    /**
     * 开启推送服务
     *
     * @param handlesClass 继承自PushEventHandler的类，实现该类以处理订阅推送后的回调.
     * @param param        {@link PushParam}
     */
    public static void bindPushService(Class<? extends PushEventHandler> handlesClass, PushParam param) {

        // The out-test flag doubles as the debug flag. It is set before LogTool.init so that the
        // xlog setup and the init log line see it.
        PushSettings.DEBUG = param.getFlagOutTest();

        LogTool.setDebugMode(PushSettings.DEBUG);
        LogTool.init(param.getContext(), "client");

        if (param.getIsUnregisterReceiver()) {
            unregisterReceiver(param.getContext());
        }

        // Config is committed before the chain runs, so the handler class name and flags are
        // stored before any channel is tried.
        initConfig(param.getContext(), handlesClass, param);
        param.getChain().process(param);
    }

    /**
     * Starts with every vendor receiver and removes those of channels whose isSupported returns
     * true. The rest are disabled with DONT_KILL_APP, so the running app is not stopped. The
     * setting persists across restarts, and nothing in this class enables them again.
     */
    private static void unregisterReceiver(Context context) {
        List<Class> receivers = new ArrayList<>();
        //vivo
        receivers.add(ZallarixVivoMessageReceiver.class);
        //小米
        receivers.add(ZallarixXMMessageReceiver.class);
        receivers.add(NetworkStatusReceiver.class);
        receivers.add(PingReceiver.class);
        //华为hms
        receivers.add(PushMsgReceiver.class);
        receivers.add(PushReceiver.class);
        //魅族
        receivers.add(ZallarixFlymeMessageReceiver.class);

        // These channel objects exist only to call isSupported. The HMS check here also requires
        // Rom.isHuawei, not just available HMS.
        MeizuPush meizuPush = new MeizuPush("0","0", context);
        HmsPush hmsPush = new HmsPush(context);
        XiaomiPush xiaomiPush = new XiaomiPush("0", "0");
        VivoPush vivoPush = new VivoPush(context);

        if (meizuPush.isSupported()) {
            receivers.remove(ZallarixFlymeMessageReceiver.class);
        }
        if (hmsPush.isSupported()) {
            receivers.remove(PushReceiver.class);
            receivers.remove(PushMsgReceiver.class);
        }
        if (xiaomiPush.isSupported()) {
            receivers.remove(PingReceiver.class);
            receivers.remove(NetworkStatusReceiver.class);
            receivers.remove(ZallarixXMMessageReceiver.class);
        }
        if (vivoPush.isSupported()) {
            receivers.remove(ZallarixVivoMessageReceiver.class);
        }
        for (Class<?> c : receivers) {
            ComponentName componentName = new ComponentName(context, c);
            context.getPackageManager().setComponentEnabledSetting(componentName,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            LogTool.d("disabled broadcast：" + componentName.getClassName());
        }
    }

    private static void initConfig(Context context, Class<? extends PushEventHandler> handlesClass, PushParam param) {
        SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("KEY_EVENT_HANDLER_CLASS_NAME", handlesClass.getName());
        editor.putBoolean("KEY_EVENT_HANDLER_MIX", param.getFlagMixPush());
        editor.putBoolean("force_sync", true);
        editor.putBoolean("KEY_EVENT_MQTT_LOG", false);

        // Read before the new value is written, so the comparison below sees the flag from the
        // previous bind.
        boolean cacheOutTestFlag = sp.getBoolean("KEY_FLAG_OUT_TEST", false);
        /*
         * 服务器出包标记
         */
        editor.putBoolean("KEY_FLAG_OUT_TEST", param.getFlagOutTest());
        editor.commit();

        LogTool.d("cacheOutTestFlag：" + cacheOutTestFlag);
        LogTool.d("param.getFlagOutTest()：" + param.getFlagOutTest());

        // For example, a stored false and a param of true send SERVICE_CONFIG with true, telling
        // the service that the server type changed. On the first bind the stored default is false,
        // so a false param sends nothing.
        if (cacheOutTestFlag != param.getFlagOutTest()) {
            LogTool.d("服务器类型变动通知");
            // 通知服务
            Intent intentNotifyService = new Intent("com.zallarix.pushservice.sdk.action.SERVICE_CONFIG");
            intentNotifyService.setPackage(context.getPackageName());
            intentNotifyService.putExtra("SERVICE_CONFIG_DEBUG_MODE", param.getFlagOutTest());
            BroadcastUtil.sendBroadcastRequestAsService(context, intentNotifyService);
        }
    }


    /**
     * 清除通知
     *
     * @param context        应用程序上下文，用来获取通知管理器
     * @param notificationId 通知的id
     */
    public static void clearNotification(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancel(int) only removes a notification posted with this id and no tag.
        manager.cancel(notificationId);
    }

    /**
     * 检测通知是否开启
     */
    public static boolean checkEnableNotification(Context context) {
        // Stays false when the compat check throws, so an error reads as disabled.
        boolean isAllowed = false;
        try {
            isAllowed = NotificationManagerCompat.from(context).areNotificationsEnabled();
        } catch (Exception e) {
            LogTool.e(e.toString());
        }
        return isAllowed;
    }

    /**
     * 跳转到通知设置页
     */
    public static void gotoNotificationSetting(Context context) {
        Intent intent = new Intent();

        // From O onward the package goes in the APP_PACKAGE extra. From LOLLIPOP up to O, settings
        // read app_package and app_uid. Older versions fall back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("android.provider.extra.APP_PACKAGE",context.getPackageName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        } else {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * 检测通知频道是否开启
     */
    public static boolean checkEnableNotificationChannel(Context context, String channelId) {
        // getNotificationChannel exists only from API level 26, so callers must be at that level.
        // A missing channel and a channel set to IMPORTANCE_NONE both count as disabled.
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel =
                notificationManager.getNotificationChannel(channelId);
        return notificationChannel != null
                && notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE;
    }
}
