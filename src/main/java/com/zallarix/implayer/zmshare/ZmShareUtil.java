package com.zallarix.implayer.zmshare;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

class ZmShareUtil {

    public static boolean isAppInstalled(final Context context, final String pkgName) {
        final PackageManager pm = context.getPackageManager();
        boolean flag = true;
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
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

    static void shareText(Context context, String text, String pkgName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startShare(context, intent, pkgName, className);
    }

    static void shareLocalImage(Context context, Uri imageUri, String pkgName, String className) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        setIntentShareFilePermission(intent);
        startShare(context, intent, pkgName, className);
    }

    // The intent goes straight to the app's share activity, with no chooser in between.
    private static void startShare(Context context, Intent intent, String pkgName, String className) {
        intent.setClassName(pkgName, className);
        ZmShareLog.d("zmshare " + ZmShareConfig.SDK_VERSION + " share to " + pkgName + ": " + intent.getType());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ZmShareLog.e("share to " + pkgName + " failed: " + e.getMessage());
        }
    }

}
