/*
 * Checks for and opens the Play Store app from Unity. Both methods use the Activity given to
 * InitActivity or, if none was given, the current Unity activity, which is cached on first use.
 * Both public methods turn any exception into false instead of throwing.
 */
package com.zallarix.googleplayevaluation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;

public class GoogleplayEvaluationHelper {
    private static Activity activity;

    public static void InitActivity(Activity currentActivity) {
        // A null argument is ignored, so an activity set earlier is kept.
        if (currentActivity != null) {
            activity = currentActivity;
        }
    }

    private static Activity GetActivity() {
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }
        return activity;
    }

    //通过google play 判断是否安装google play
    public static boolean HasInstalledGoogleplay() {
        PackageInfo pInfo = null;
        try {
            // getPackageInfo throws when the package is absent. The empty catch then leaves pInfo
            // null, so the method returns false.
            pInfo = GetActivity().getApplicationContext().getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
        }
        if (pInfo != null) {
            return true;
        }
        return false;
    }

    //通过 googleplay 打开url
    public static boolean OpenUrlByGoogleplay(String url) {
        boolean back_status = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Pinning the package sends the URL only to the Play Store app. If that app is
            // missing, startActivity throws and the method returns false. True means only that the
            // activity was started.
            intent.setPackage("com.android.vending");
            GetActivity().startActivity(intent);
            back_status = true;
        } catch (Exception e) {
            back_status = false;
        }
        return back_status;
    }
}
