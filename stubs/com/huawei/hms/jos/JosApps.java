/*
 * Stand-in for HMS JOS's JosApps (not served): hands out the app update client.
 */
package com.huawei.hms.jos;

import android.app.Activity;

public class JosApps {
    public static AppUpdateClient getAppUpdateClient(Activity activity) {
        return new AppUpdateClient();
    }
}
