/*
 * Stand-in for AppGallery Connect's configuration (the vendor SDK can't be had). No
 * agconnect-services.json ships with this build, so every value is absent (null).
 */
package com.huawei.agconnect.config;

import android.content.Context;

public class AGConnectServicesConfig {

    public static AGConnectServicesConfig fromContext(Context context) {
        return new AGConnectServicesConfig();
    }

    public String getString(String path) {
        return null;
    }
}
