/*
 * Stand-in for HMS JOS's app update client (not served; the app store is not rebuilt). The check
 * answers with what the store offers: storeUpgradeInfo, null unless a test sets it, so here there
 * is no newer version. The update dialog is a plain one; a forced update can't be put off.
 */
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    public static ApkUpgradeInfo storeUpgradeInfo = null;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callback) {
        Intent result = new Intent();
        if (storeUpgradeInfo != null)
            result.putExtra("updatesdk_update_info", storeUpgradeInfo);
        callback.onUpdateInfo(result);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean forceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage("A new version is available.")
                .setCancelable(!forceUpdate)
                .setPositiveButton("Update", null);
        if (!forceUpdate)
            builder.setNegativeButton("Later", null);
        builder.show();
    }
}
