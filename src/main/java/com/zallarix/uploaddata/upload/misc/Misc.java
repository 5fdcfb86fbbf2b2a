/*
 * Small device and app helpers: SDK level, the app's version name with or without its last dotted
 * part, a device description string, a formatted current time, and a sleep that absorbs
 * interruption. The time formatter is the only shared state.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Misc {
    /**
     * Shared by every getCurTimeStr call. That method is synchronized because SimpleDateFormat
     * keeps mutable state, and it sets the pattern on each call.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);

    public static int getAndroidSDK() {
        return Build.VERSION.SDK_INT;
    }

    // <2.0.1.190730.1>  ---> <2.0.1.190730>
    public static String getLocalVersionMainString(Context context) {
        final String version = getLocalVersionString(context);

        if (TextUtils.isEmpty(version)) {
            return version;
        }

        // Drops the last dotted segment, so "2.0.1.190730.1" becomes "2.0.1.190730".
        return version.substring(0, version.lastIndexOf("."));
    }

    public static String getLocalVersionString(Context context) {
        String localVersionString = "";

        try {
            // Any lookup failure leaves the empty string, so callers get "" rather than an
            // exception.
            localVersionString = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }

        return localVersionString;
    }

    public static String getDeviceInfo(Context ctx) {
        String model = Build.MODEL;
        String version = Build.VERSION.RELEASE;
        String sdkVersionString = "SDK版本:" + Build.VERSION.SDK_INT
                + ", 软件版本:" + getLocalVersionString(ctx);

        // Produces one line such as "hardware:<model>;os:<release>;computer:SDK版本:<level>,
        // 软件版本:<versionName>".
        return String.format("hardware:%s;os:%s;computer:%s", model,
                version, sdkVersionString);
    }

    public static synchronized String getCurTimeStr() {
        final Date date = new Date();

        date.setTime(System.currentTimeMillis());
        FORMAT.applyPattern("yyyy-MM-dd HH:mm:ss");
        return FORMAT.format(date);
    }

    public static void safeSleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            // The interrupt is logged and not re-raised. The sleep simply ends early, and the
            // thread's interrupt status stays cleared.
            LogUtils.e("Misc" + "safeSleep err: " + e);
        }
    }
}
