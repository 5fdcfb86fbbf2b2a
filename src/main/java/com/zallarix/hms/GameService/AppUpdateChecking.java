/*
 * Asks Huawei's update service whether a newer app version exists and, when it returns upgrade
 * info, shows the update dialog. CheckAppUpdate stores the force flag in a static field that the
 * callback reads later. A second call made before the first reply therefore changes the flag the
 * first dialog uses. Both the check and the dialog use GameLaunching.mainActivity, which must be
 * set beforehand.
 */
package com.zallarix.hms.GameService;

import android.content.Intent;
import android.util.Log;

import com.zallarix.hms.Util.Constants;
import com.huawei.hms.jos.JosApps;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

import java.io.Serializable;

public class AppUpdateChecking {

    private static boolean forceUpdate = false;

    public static void CheckAppUpdate(boolean isForceUpdate) {
        forceUpdate = isForceUpdate;
        JosApps.getAppUpdateClient(GameLaunching.mainActivity)
                .checkAppUpdate(GameLaunching.mainActivity, new UpdateCallBack());
    }

    private static class UpdateCallBack implements CheckUpdateCallBack {

        private static final int DEFAULT_FAIL_CODE = 0;

        private static final int DEFAULT_STATUS = 0;

        @Override
        public void onUpdateInfo(Intent intent) {

            // A null intent does nothing, not even a log.
            if (intent != null) {
                // Missing status or failcause extras read as 0. These three values are only logged
                // and never change the outcome.
                int status = intent.getIntExtra("status", DEFAULT_STATUS);
                Log.i(Constants.TAG, "Update info: status - " + status);

                int failCode = intent.getIntExtra("failcause", DEFAULT_FAIL_CODE);
                Log.i(Constants.TAG, "Update info: failCode - " + failCode);

                String failMessage = intent.getStringExtra("failreason");
                Log.i(Constants.TAG, "Update info: failMessage - " + failMessage);

                Serializable info = intent.getSerializableExtra("updatesdk_update_info");
                // Only an ApkUpgradeInfo extra leads to the dialog. A null or different extra just
                // logs a failure.
                if (info instanceof ApkUpgradeInfo) {
                    Log.i(Constants.TAG, "check update success");
                    JosApps.getAppUpdateClient(GameLaunching.mainActivity).showUpdateDialog(GameLaunching.mainActivity, (ApkUpgradeInfo) info, forceUpdate);
                } else {
                    Log.i(Constants.TAG, "check update failed");
                }
            }
        }

        /**
         * The remaining callbacks only write warnings. No dialog or Unity message follows them.
         */
        @Override
        public void onMarketInstallInfo(Intent intent) {
            Log.w(Constants.TAG, "info not instanceof ApkUpgradeInfo");
        }

        @Override
        public void onMarketStoreError(int i) {
            Log.w(Constants.TAG, "check update failed - onMarketStoreError");
        }

        @Override
        public void onUpdateStoreError(int i) {
            Log.w(Constants.TAG, "check update failed - onUpdateStoreError");
        }
    }
}
