/*
 * Answers connectivity questions from the system ConnectivityManager. Two checks look only at the
 * active network, obtained through the application context. isNetworkAvailable instead scans every
 * network the manager knows, using the context passed in.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallarix.lib.base.BaseApplication;

public class NetworkUtils {
    /**
     * 判断网络是否可用(数据网络或wifi网络)
     *
     * @return true 表示可用，false 表示不可用。
     */
    public static boolean isNetworkCanWork() {
        NetworkInfo networkInfo = getNetworkInfo();
        if (networkInfo == null) {
            return false;
        }
        // Only Wi-Fi and mobile count; an active network of any other type returns false.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否有网络处于已连接或正在连接状态
     *
     * @return true 表示可用，false 表示不可用。
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info[] = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                // The first network found connected or still connecting is enough. A null manager
                // or a null array returns false.
                if (info[i].getState() == NetworkInfo.State.CONNECTED || info[i].getState() == NetworkInfo.State.CONNECTING) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断是否可以上网
     */
    public static boolean isAccessToInternet() {
        NetworkInfo info = getNetworkInfo();
        return info != null && info.isAvailable();
    }

    private static NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) BaseApplication.getInstance()
                .getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no active network, and both callers treat that as offline.
        return manager.getActiveNetworkInfo();
    }
}
