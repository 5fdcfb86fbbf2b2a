/*
 * Static entry point of the client SDK. The bind methods save the event handler class name and
 * flags to SharedPreferences, then start one push channel: FCM, a vendor SDK chosen by
 * manufacturer or ROM, or a broadcast asking the push service to bind this package. Events come
 * back through onBindApplicationSuccess and the on...Event methods, which forward to a
 * PushEventHandler built lazily by reflection from the stored class name. The handler instance and
 * an error flag are static state shared for the process, so a bind must have stored the class name
 * before any event can reach a handler.
 */
package com.zallarix.pushservice.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.zallarix.pushservice.sdk.fcm.FireBaseUtils;
import com.zallarix.pushservice.sdk.fcm.IFCMMsgCallback;
import com.zallarix.pushservice.sdk.fcm.IFCMTokenCallback;
import com.zallarix.pushservice.sdk.global.BuildProperties;
import com.zallarix.pushservice.sdk.global.PushSettings;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.ServiceAppSelector;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.PushMessage;
import com.huawei.android.pushagent.api.PushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;


public class ZallarixPushProxy {

    /** 用来存储在预存的名称 */
    public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";
    /** 事件处理类的名字存在前置存储中的key. */
    public static final String KEY_EVENT_HANDLER_CLASS_NAME = "KEY_EVENT_HANDLER_CLASS_NAME";
    /** 事件处理是否开启启动标识. */
    public static final String KEY_EVENT_HANDLER_START_FLAG = "KEY_EVENT_HANDLER_START_FLAG";
    /** is use DY deviceId mixed by huawei, xiaomi, flyme. */
    public static final String KEY_EVENT_HANDLER_MIX = "KEY_EVENT_HANDLER_MIX";
    /** is open mqtt log. */
    public static final String KEY_EVENT_MQTT_LOG = "KEY_EVENT_MQTT_LOG";

    public static final String NOTIFICATION_ID = "notification_id";

    /**
     * Suffixes appended to a device id to mark which channel produced it. This class appends
     * FCM_TOKEN_SUFFIX to FCM tokens, and the bind-success receiver appends DY_TOKEN_SUFFIX when
     * the mix flag is true.
     */
    public static final String DY_TOKEN_SUFFIX = "_0";
    public static final String HW_TOKEN_SUFFIX = "_1";
    public static final String XM_TOKEN_SUFFIX = "_2";
    public static final String MZ_TOKEN_SUFFIX = "_3";
    public static final String OP_TOKEN_SUFFIX = "_4";
    public static final String FCM_TOKEN_SUFFIX = "_5";
    public static final String VV_TOKEN_SUFFIX = "_6";


    public static final int JOIN_GROUPS_REQUEST_CODE = 39048;

    /** check if already request permission. */
    private static boolean sHasCheckPermission = false;

    /** A private variable to keep the single object. */
    private static PushEventHandler sPushEventHandler = null;
    /**
     * Set once handler creation by reflection fails. After that, initializeHandler stops retrying
     * and every event is dropped for the rest of the process.
     */
    private static boolean sPushEventHandlerError = false;

    /**
     * System property keys read by isEMUI; either one being present marks the device as EMUI.
     */
    private static final String KEY_EMUI_VERSION_CODE = "ro.build.hw_emui_api_level";
    private static final String KEY_EMUI_VERSION = "ro.build.version.emui";

    private interface IPermissionCheck {
        void onGoing();
    }

    /**
     * Every branch runs checker.onGoing() right away. An Activity context also sets
     * sHasCheckPermission, after which later calls take the first branch.
     */
    private static void checkPermission(Context context, String[] permissions, IPermissionCheck checker) {
        if (sHasCheckPermission) {
            checker.onGoing();
        } else if (context instanceof Activity) {
            sHasCheckPermission = true;
            checker.onGoing();
        } else {
            checker.onGoing();
        }
    }

    /**
     * Saves the handler and flags, then binds through FCM alone, with no vendor or
     * service-broadcast path.
     */
    public static void bindPushService(Class<? extends PushEventHandler> handler, Context context, boolean useMix, boolean logMqtt) {
        savePreferences(handler, context, useMix, logMqtt);
        bindFcm(context);
    }

    /**
     * FCM channel: asks for the token and takes custom data messages.
     * @return false where FCM can't register (no Google Play services)
     */
    public static boolean bindFcm(final Context context) {
        // Each token FCM reports becomes a bind-success event whose device id is the token plus
        // "_5", so token "t" is reported as "t_5".
        boolean isFcm = FireBaseUtils.register(context, new IFCMTokenCallback() {
            @Override
                public void updateToken(String token) {
                    BoundApplicationInfo info = new BoundApplicationInfo();
                    info.deviceId = token + ZallarixPushProxy.FCM_TOKEN_SUFFIX;
                onBindApplicationSuccess(info, context);
            }
        });
        if(isFcm){
            LogTool.d("use FCM push");
            // The message callback is installed only when registration succeeded. Each FCM message
            // string is encoded with the platform default charset into the payload of a new
            // PushMessage and sent to the custom-message handler.
            FireBaseUtils.setMsgCallback(new IFCMMsgCallback() {
                @Override
                public void receiveMsg(String msg) {
                    PushMessage pm = new PushMessage();
                    pm.payload = msg.getBytes();
                    onReceiveCustomMessageEvent(pm, context);
                }
            });
        }
        return isFcm;
    }

    public static void bindPushService(Class<? extends PushEventHandler> handler, Context context, String xiaoMiAppID,
                                       String xiaoMiAppKey, boolean huaweiOnlyData, String meizuAppId,
                                       String meizuAppKey, boolean useMix) {
        // Same as the nine-argument overload, with MQTT logging off.
        bindPushService(handler, context, xiaoMiAppID, xiaoMiAppKey, huaweiOnlyData, meizuAppId, meizuAppKey, useMix, false);
    }

    /**
     * 初始化 push 服务
     * @param handler  处理 push 事件的类
     * @param context 上下文
     */
    public static void bindPushService(Class<? extends PushEventHandler> handler, Context context, String xiaoMiAppID,
                                       String xiaoMiAppKey, boolean huaweiOnlyData, String meizuAppId,
                                       String meizuAppKey, boolean useMix, boolean logMqtt) {
        // The preference write runs on a background thread, so the bind below may start before the
        // handler class name is committed.
        savePreferences(handler, context, useMix, logMqtt);
        // Exactly one channel is chosen, in this order: the manufacturer must equal "Xiaomi"
        // exactly, case included; then the EMUI system properties; then the Meizu check. Otherwise
        // the push service is asked to bind over a broadcast.
        if (Build.MANUFACTURER.equals("Xiaomi")) {
            LogTool.i("xiaomi miui system start xiaomi push");
            checkPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE}, new IPermissionCheck() {
                @Override
                public void onGoing() {
                    bindXiaoMiPushService(handler, context, xiaoMiAppID, xiaoMiAppKey);
                }
            });
        }
        else if (isEMUI()) {
            LogTool.i("huawei emui system start hw push");
            checkPermission(context, new String[]{Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCheck() {
                @Override
                public void onGoing() {
                    bindHuaWeiPushService(handler, context, huaweiOnlyData);
                }
            });
        }
        else if (isMeiZu()) {
            LogTool.i("Meizu flyme system start mz push");
            bindFlymePushService(handler, context, meizuAppId, meizuAppKey);
        } else {
            checkPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCheck() {
                @Override
                public void onGoing() {
                    // Marks the service as started before the request goes out. The broadcast
                    // targets this app's own package and carries its name as
                    // BIND_APPLICATION_PACKAGE_NAME.
                    context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit()
                            .putBoolean(KEY_EVENT_HANDLER_START_FLAG, true).apply();
                    Intent intent = new Intent();
                    intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
                    intent.setPackage(context.getPackageName());
                    LogTool.e("dev, bindPushService, " + context.getPackageName());
                    intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
                    BroadcastUtil.sendBroadcastRequestAsService(context, intent);
                }
            });
        }
    }

    /**
     * 一般推送初始化
     * @param handler  处理 push 事件的类
     * @param context 上下文
     */
    public static void bindPushService(Class<? extends PushEventHandler> handler, Context context, boolean useMix) {
        // Generic bind without vendor detection. It matches the fallback branch of the
        // nine-argument overload, with MQTT logging off.
        savePreferences(handler, context, useMix, false);
        checkPermission(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new IPermissionCheck() {
            @Override
            public void onGoing() {
                context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit()
                        .putBoolean(KEY_EVENT_HANDLER_START_FLAG, true).apply();
                Intent intent = new Intent();
                intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
                intent.setPackage(context.getPackageName());
                intent.putExtra("BIND_APPLICATION_PACKAGE_NAME", context.getPackageName());
                BroadcastUtil.sendBroadcastRequestAsService(context, intent);
            }
        });
    }

    private static void savePreferences(final Class<? extends PushEventHandler> handler, final Context context, final boolean useMix, final boolean logMqtt) {
        // Logging is set up synchronously on the caller's thread, before the preference write
        // starts.
        LogTool.init(context, "client_old"); // 记录application包下面的文件打印
        new Thread(new Runnable() {
            @Override
            public void run() {
                SharedPreferences pref = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                // getName gives the binary class name, which is the form Class.forName in
                // initializeHandler expects, including for nested classes.
                editor.putString(KEY_EVENT_HANDLER_CLASS_NAME, handler.getName());
                editor.putBoolean(KEY_EVENT_HANDLER_MIX, useMix);
                editor.putBoolean("force_sync", true);
                editor.putBoolean(KEY_EVENT_MQTT_LOG, logMqtt);
                // commit writes synchronously, but only this worker thread waits for it; the
                // caller has already returned.
                editor.commit();
            }
        }).start();
    }

    /**
     * 华为推送
     * @param handler  处理推送事件的类
     * @param context 上下文
     */
    private static void bindHuaWeiPushService(Class<? extends PushEventHandler> handler, Context context, boolean huaweiOnlyData) {
        PushManager.requestToken(context);
        // Only one of the two receive modes is enabled per call, chosen by huaweiOnlyData. The
        // token request is sent either way.
        if (huaweiOnlyData) {
            PushManager.enableReceiveNotifyMsg(context, true);
        } else {
            PushManager.enableReceiveNormalMsg(context, true);
        }
    }

    /**
     * 小米推送
     * @param handler  处理推送事件的类
     * @param context 上下文
     */
    private static void bindXiaoMiPushService(Class<? extends PushEventHandler> handler, Context context, String xiaoMiAppID, String xiaoMiAppKey) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, xiaoMiAppID, xiaoMiAppKey);
        }
    }

    private static void bindFlymePushService(Class<? extends PushEventHandler> handler, Context context, String appId, String appKey) {
        com.meizu.cloud.pushsdk.PushManager.register(context, appId, appKey);
    }

    /**
     * 加入组别
     * @param groupIds 要加入的组别列表
     */
    public static void joinGroups(final String[] groupIds, final Context context) {
        // First wakes the push service inside this app with INVOKE_PUSH_SERVICE. A worker thread
        // then waits one second, asks ServiceAppSelector which package hosts the service, and
        // sends that package the group ids.
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        intent.setPackage(context.getPackageName());
        BroadcastUtil.sendBroadcast(context, intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, a warning is logged and the request is still
                    // sent at once.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogTool.w("Sleep interrupted." + e.getMessage());
                }
                String packageName = ServiceAppSelector.select(context, null);
                Intent intent = new Intent("com.zallarix.pushservice.sdk.action.JOIN_GROUPS");
                intent.setPackage(packageName);
                intent.putExtra("JOIN_GROUP_IDS", groupIds);
                BroadcastUtil.sendBroadcastRequestAsService(context, intent);
            }
        }).start();
    }

    /**
     * 离开组别
     * @param groupIds 要离开的组别列表
     */
    public static void quitGroups(final String[] groupIds, final Context context) {
        // Same two-step flow as joinGroups, using the QUIT_GROUPS action and the QUIT_GROUP_IDS
        // extra.
        Intent intent = new Intent();
        intent.setAction("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        intent.setPackage(context.getPackageName());
        BroadcastUtil.sendBroadcast(context, intent);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    LogTool.w("Sleep interrupted." + e.getMessage());
                }
                String packageName = ServiceAppSelector.select(context, null);
                Intent intent = new Intent("com.zallarix.pushservice.sdk.action.QUIT_GROUPS");
                intent.setPackage(packageName);
                intent.putExtra("QUIT_GROUP_IDS", groupIds);
                BroadcastUtil.sendBroadcastRequestAsService(context, intent);
            }
        }).start();
    }

    /**
     * 在 application 注册到 push service 之后会被调用，用来通知 client 绑定设备成功
     * @param data 绑定的应用信息
     */
    public static void onBindApplicationSuccess(BoundApplicationInfo data, Context context) {
        LogTool.i("ZallarixPushProxy, onBindApplicationSuccess, info: " + data.deviceId);
        // When no handler can be created, the event is dropped after the log line.
        if (initializeHandler(context)) {
            sPushEventHandler.onBindSuccessEvent(data, context);
        }
    }

    /**
     * 用户点击 push 消息时的回调
     * @param msg Push 消息
     */
    static void onClickCommonMessageEvent(Bundle data, PushMessage msg, Context context) {
        LogTool.i("ZallarixPushProxy, onClickCommonMessageEvent");
        if (initializeHandler(context)) {
            sPushEventHandler.onClickCommonMessageEvent(data, msg, context);
        }
    }

    /**
     * Custom data messages are only forwarded; unlike common messages, nothing comes back to the
     * caller.
     */
    public static void onReceiveCustomMessageEvent(PushMessage msg, Context context) {
        if (initializeHandler(context)) {
            sPushEventHandler.onReceiveCustomMessageEvent(msg, context);
        }
    }

    public static NotificationSettings onReceiveCommonMessageEvent(PushMessage msg, Context context) {
        if (initializeHandler(context)) {
            return sPushEventHandler.onReceiveCommonMessageEvent(msg, context);
        }

        // Without a handler, a default NotificationSettings is returned: not digested, icon -1,
        // and a time-based id.
        return new NotificationSettings();
    }

    /**
     * Has three outcomes. If a handler already exists, it returns true. If creation failed before,
     * it returns false without retrying. Otherwise it tries to create the handler now.
     */
    private static boolean initializeHandler(Context context) {
        // Create the event handler from the stored class name
        if (sPushEventHandler == null && !sPushEventHandlerError) {
            SharedPreferences pref = context.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
            String eventHandlerClassName = pref.getString(KEY_EVENT_HANDLER_CLASS_NAME, null);
            // A missing class name returns false without setting the error flag, so a later event
            // tries again, for example after savePreferences has committed.
            if (eventHandlerClassName != null) {
                try {
                    Class<?> eventHandlerClass = Class.forName(eventHandlerClassName);
                    // newInstance needs an accessible no-argument constructor. On success, the
                    // instance is kept for all later events.
                    sPushEventHandler = (PushEventHandler) eventHandlerClass.newInstance();
                    return true;
                } catch (InstantiationException e) {
                    sPushEventHandlerError = true;
                    LogTool.e("Your PushEventHandler should have a public constructor with no parameters");
                    return false;
                } catch (IllegalAccessException e) {
                    sPushEventHandlerError = true;
                    LogTool.e("Your PushEventHandler should have a public constructor with no parameters");
                    return false;
                } catch (ClassNotFoundException e) {
                    sPushEventHandlerError = true;
                    LogTool.e("PushEventHandler not found. This is probably due to a change in the name of your PushEventHandler. Never change the class name or obscure this class in production!");
                    return false;
                }
            } else {
                LogTool.e("Client not registered yet. Please bind application before sending push messages.");
                return false;
            }
        } else {
            return sPushEventHandler != null;
        }
    }

    private static boolean isEMUI() {
        try {
            BuildProperties properties = BuildProperties.newInstance();
            LogTool.i("isEMUI " + properties.getProperty(KEY_EMUI_VERSION_CODE, null) + ", " +
                properties.getProperty(KEY_EMUI_VERSION, null));
            // Either key being present is enough; both properties are read again here after the
            // log line.
            return properties.getProperty(KEY_EMUI_VERSION_CODE, null) != null
                    || properties.getProperty(KEY_EMUI_VERSION, null) != null;
        } catch (IOException e) {
            // A failure reading the properties counts as not EMUI, so the bind falls through to
            // the next check.
            LogTool.e("IOException " + e.getMessage());
            return false;
        }
    }

    private static boolean isMeiZu() {
        return false;
    }

    public static void unRegisterMeizu(Context context, String appId, String appKey) {
        com.meizu.cloud.pushsdk.PushManager.unRegister(context, appId, appKey);
    }
    public static void checkMeizu(Context context, String appId, String appKey) {
        // Passes the push id the Meizu SDK currently holds for this context.
        com.meizu.cloud.pushsdk.PushManager.checkPush(context, appId, appKey,
                com.meizu.cloud.pushsdk.PushManager.getPushId(context));
    }


    /**
     * @return whether we use a dev release or a product release.
     */
    public static boolean isDebug() {
        return PushSettings.DEBUG;
    }

    /** 当前是否是开发模式 **/
    public static boolean isDebugLogOn() {
        return LogTool.isDebugMode();
    }


    public static void forceWriteLog() {
    }

    /**
     * @return the client version.
     */
    public static String getVersionName() {
        return "1.19.6";
    }


    private static boolean shouldInit(Context context) {
        return false;
    }

}
