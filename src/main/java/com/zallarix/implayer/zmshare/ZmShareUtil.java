package com.zallarix.implayer.zmshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

class ZmShareUtil {

    public static boolean isAppInstalled(final Context context, final String pkgName) {
        final PackageManager pm = context.getPackageManager();
        boolean flag = true;
        try {
            pm.getPackageInfo(pkgName, 1);
        }catch(PackageManager.NameNotFoundException nameNotFoundException) {
            flag = false;
        }
        return flag;
    }

    static void setIntentShareFilePermission(Intent intent) {
        if(intent != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

}
