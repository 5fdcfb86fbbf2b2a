package com.zallarix.pushservice.sdk.shared;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.SystemClock;

import com.zallarix.pushservice.sdk.global.PackageSniffer;
import com.zallarix.pushservice.sdk.misc.LogTool;

import java.util.List;

public class ServiceAppSelector {

    private static PackageSniffer sClientSniffer = new PackageSniffer();

    public static String select(Context context, String appId) {
        Intent i = new Intent("com.zallarix.pushservice.sdk.action.INVOKE_PUSH_SERVICE");
        i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        SharedPreferences sp = context.getSharedPreferences("ZALLARIX_PUSH_STORAGE", Context.MODE_PRIVATE);
        boolean isTest = sp.getBoolean("KEY_FLAG_OUT_TEST", false);
        if (isTest) {
            LogTool.i("ServiceAppSelector, return current app as service in test mode");
            return context.getPackageName();
        }
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> receivers = null;
        if (null != pm) {
            receivers = pm.queryBroadcastReceivers(i, 0);
        }
        if (null == receivers || 1 > receivers.size()) {
            LogTool.e("Basic push components are missing. Have you declared them in AndroidManifest.xml?");
            return context.getPackageName();
        }
        LogTool.e("DY_PACKAGE send broadcast " + context.getPackageName());
        sClientSniffer.installClient(context);
        sClientSniffer.sniff(context);
        SystemClock.sleep(1000);
        String resPkgName = sClientSniffer.getPackageName();
        LogTool.i("ServiceAppSelector, getPkgName: " + resPkgName);
        return resPkgName;
    }
}
