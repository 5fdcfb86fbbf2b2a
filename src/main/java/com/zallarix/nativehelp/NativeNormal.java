/*
 * Builds one string describing every installed package that lacks the system flag, as its label,
 * first install time and last update time. Ms2Date turns the millisecond timestamps into text
 * using the default locale and time zone.
 */
package com.zallarix.nativehelp;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NativeNormal
{
    //获取非系统应用的名称、安装时间与更新时间
    public static String GetAppsTimeInfo(PackageManager pm){
        String timeInfoList ="";
        List<PackageInfo> packageList  = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packageList) {
            // Keeps only packages without FLAG_SYSTEM; entries are joined with "&", each written
            // as label_install_update.
            if((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)
            {
                String appName = packageInfo.applicationInfo.loadLabel(pm).toString();

                if(timeInfoList.length() > 0)
                {
                    timeInfoList+="&";
                }
                timeInfoList = timeInfoList+appName+"_"+Ms2Date(packageInfo.firstInstallTime)+"_"+Ms2Date(packageInfo.lastUpdateTime);
            }
        }
        return timeInfoList;
    }
    
    // 时间戳转年月日
    public static String Ms2Date(long ms){
        Date date = new Date(ms);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(date);
    }
    
}
