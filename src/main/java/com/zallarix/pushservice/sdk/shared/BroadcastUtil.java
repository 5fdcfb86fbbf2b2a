package com.zallarix.pushservice.sdk.shared;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.zallarix.pushservice.sdk.ResponseService;
import com.zallarix.pushservice.sdk.global.RequestService;
import com.zallarix.pushservice.sdk.misc.LogTool;

public class BroadcastUtil {

    public static void sendBroadcast(Context context, Intent intent) {
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
            LogTool.e("BroadcastUtil, fail to send broadcast, e: " + e.getMessage());
        }
    }

    public static void sendBroadcastRequestAsService(Context context, Intent intent) {
        Intent intentService = new Intent();
        intentService.setClass(context, RequestService.class);
        intentService.setPackage(context.getPackageName());
        intentService.putExtras(intent.getExtras());
        intentService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intentService.putExtra("BROADCAST_ACTION", intent.getAction());
        try {
            context.startService(intentService);
        } catch (Exception e) {
            LogTool.e("Cannot start push service." + e.getMessage());
        }
    }

    public static void sendBroadcastResponseAsService(Context context, Intent intent) {
        Intent intentService = new Intent();
        ComponentName componentName = new ComponentName(intent.getPackage(), ResponseService.class.getName());
        intentService.setComponent(componentName);
        intentService.putExtras(intent.getExtras());
        intentService.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intentService.putExtra("BROADCAST_ACTION", intent.getAction());
        PackageManager packageManager = context.getPackageManager();
        try {
            ServiceInfo serviceInfo = packageManager.getServiceInfo(intentService.getComponent(), 0);
            if (serviceInfo.exported) {
                LogTool.i("startService");
                context.startService(intentService);
            } else {
                LogTool.e("ResponseService is not exported and cannot be called. Now will fallback to broadcast approach.");
                throw new PackageManager.NameNotFoundException("ResponseService is not exported.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogTool.e("NameNotFoundException:" + e.getMessage());
            sendBroadcast(context, intent);
        } catch (IllegalStateException e) {
            LogTool.e("IllegalStateException:" + e.getMessage());
            sendBroadcast(context, intent);
        }
    }
}
