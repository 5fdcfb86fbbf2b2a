/*
 * Device details for the reports: the name of the mobile carrier, "" when there is none or it
 * can't be read.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.zallarix.uploaddata.Utils.LogUtils;

public class DeviceUtil {

    public static String getOperatorName(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String name = tm != null ? tm.getNetworkOperatorName() : null;
            return name != null ? name : "";
        } catch (Exception e) {
            LogUtils.e("DeviceUtil, getOperatorName err: " + e);
        }
        return "";
    }
}
