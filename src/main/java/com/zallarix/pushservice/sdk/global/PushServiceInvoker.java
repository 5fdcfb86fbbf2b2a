/*
 * Wakes the push service on broadcasts. Each receive reloads the debug flag from shared
 * preferences. SERVICE_START_SIGNAL only records the package extra in Misc.PACKAGE. Any other
 * action queues a PushServiceStarter on a single-thread pool and starts this app's services that
 * carry the ATTACH_COMPONENT meta-data flag. PushServiceStartController is a static three-state
 * flag that decides whether a start aimed at another package is kept, held, or replaced by this
 * package.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.Misc;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PushServiceInvoker extends BroadcastReceiver {

    /**
     * One core thread with an unbounded queue, so starters run one at a time in submission order;
     * the controller queues onto it too.
     */
    private static ExecutorService sPool = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        // Re-read on every broadcast, since the receiver may run in a fresh process where the
        // static flag is still at its default.
        PushSettings.DEBUG = sp.getBoolean("KEY_FLAG_OUT_TEST", false);
        LogTool.setDebugMode(PushSettings.DEBUG);
        LogTool.init(context, "service_invoker");
        LogTool.i("PushServiceInvoker, onReceive:" + intent.getAction());
        String action = intent.getAction();
        if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(action)) {
            Misc.PACKAGE = intent.getStringExtra("DY_PACKAGE");
        } else {
            sPool.execute(new PushServiceStarter(context, intent));
            checkComponentToStart(context);
        }
    }

    private void checkComponentToStart(Context context){
        // The service list is built once per process and then reused from the static field.
        if (Misc.SERVICE_COMPONENTS == null) {
            getServiceComponent(context);
        }
        try {
            // One failing lookup ends the loop through the outer catch, so the services after it
            // are not started on this broadcast.
            for (String serverName : Misc.SERVICE_COMPONENTS) {
                ComponentName componentName = new ComponentName(context, serverName);
                PackageManager packageManager = context.getPackageManager();
                ServiceInfo server = packageManager.getServiceInfo(componentName, PackageManager.GET_META_DATA);
                // A service starts only when its meta-data holds the key and the value is true; a
                // missing key or false skips it.
                if (null != server.metaData && server.metaData.containsKey(Misc.ATTACH_COMPONENT) && server.metaData.getBoolean(Misc.ATTACH_COMPONENT)) {
                    Intent intent = new Intent();
                    intent.setComponent(componentName);
                    context.startService(intent);
                    LogTool.i("Start server " + serverName);
                }
            }
        } catch (Exception e) {
            LogTool.e(e.getMessage());
        }

    }

    private void getServiceComponent(Context context) {
        // The list is assigned before the lookup, so a failed lookup leaves an empty list, not
        // null, and it is not tried again.
        Misc.SERVICE_COMPONENTS = new ArrayList<>();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            ServiceInfo[] serviceInfoList = packageInfo.services;
            if (serviceInfoList != null) {
                for (ComponentInfo componentInfo : serviceInfoList) {
                    Misc.SERVICE_COMPONENTS.add(componentInfo.name);
                }
            }
        } catch (Exception e) {
            LogTool.e(e.getMessage());
        }
    }


    // 启动之前判断
    public static class PushServiceStartController {
        /**
         * Starts at FLAG_INIT and is changed only by updateControllerFlag.
         */
        private static int mControllerFlag = 0;
        private static final int FLAG_NOT_RECEIVED = -1;
        private static final int FLAG_INIT = 0;
        private static final int FLAG_RECEIVED = 1;

        private static Timer mTimer = null;
        private static Intent mCachedIntent = null;

        private static String getReadableFlag() {
            switch (mControllerFlag) {
                case FLAG_INIT:
                    return "[init]";
                case FLAG_RECEIVED:
                    return "[received]";
                case FLAG_NOT_RECEIVED:
                    return "[not received]";
                default:
                    return "[not define: " + mControllerFlag + "]";
            }
        }

        /**
         * An empty elected name or this app's own name returns this app. While not received it
         * also returns this app. While init, it caches the intent, replacing any earlier one,
         * starts at most one 5-second timer and keeps elected. While received, it keeps elected.
         */
        public static String adjustSelectedPkgName(final Context context, Intent intent, String elected) {
            String pickSelf = context.getPackageName();
            if (TextUtils.isEmpty(elected) || elected.equals(pickSelf)) {
                LogTool.i("PushServiceStartController, adjustSelectedPkgName, pickSelf, " + elected);
                return pickSelf;
            }
            LogTool.i("PushServiceStartController, adjustSelectedPkgName, " + getReadableFlag() + ", " + elected);
            if (mControllerFlag == FLAG_NOT_RECEIVED) {
                return pickSelf;
            } else if (mControllerFlag == FLAG_INIT) {
                mCachedIntent = intent;
                if (mTimer == null) {
                    mTimer = new Timer();
                    // If no answer comes within 5000 ms, the flag becomes not-received, which runs
                    // the cached intent through PushServiceStarter.
                    mTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            LogTool.w("PushServiceStartController, timeout, " + mCachedIntent);
                            updateControllerFlag(context, false);
                            mTimer = null;
                        }
                    }, 5000);
                }
            }
            return elected;
        }

        /**
         * With true, it records received, defaults Misc.PACKAGE to this app when it is empty,
         * stops the timer and drops the cached intent. With false, it records not-received and
         * runs the cached intent once, if there is one.
         */
        public static void updateControllerFlag(final Context context, boolean receivedFlag) {
            LogTool.d("updateControllerFlag, receivedFlag=" + receivedFlag
                    + ", " + (mCachedIntent == null ? "null" : "something"));
            mControllerFlag = receivedFlag ? FLAG_RECEIVED : FLAG_NOT_RECEIVED;
            if (mControllerFlag == FLAG_RECEIVED) {
                if (TextUtils.isEmpty(Misc.PACKAGE)) {
                    // 没有收到 PACKAGE 时，使用本 app 的包名
                    Misc.PACKAGE = context.getPackageName();
                    LogTool.e("DY_PACKAGE receive broadcast " + Misc.PACKAGE);
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                mCachedIntent = null;
            } else {
                if (mCachedIntent != null) {
                    // The intent is cleared after queueing, so a later false update does not start
                    // it a second time.
                    sPool.execute(new PushServiceStarter(context, mCachedIntent));
                    mCachedIntent = null;
                }
            }
        }
    }
}
