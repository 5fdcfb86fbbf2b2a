/*
 * Sends broadcasts that stay inside this app: each overload builds an Intent carrying only the
 * given action, optionally adds extras, and sets the package to the caller's own package so that
 * no other app's receivers get it.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BroadcastUtil {
    public static void sendBroadcast(Context context, String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        // 本APP的广播
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void sendBroadcast(Context context, String action, boolean isNetWork) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The extra key is "isNetwork" with a lowercase w, unlike the parameter name, so a
        // receiver has to read exactly that key.
        intent.putExtra("isNetwork", isNetWork);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

    }

    public static void sendBroadcast(Context context, String action, Bundle bundle) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        // 本APP的广播
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

}
