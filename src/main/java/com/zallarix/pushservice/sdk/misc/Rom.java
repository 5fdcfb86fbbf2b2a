/*
 * Which vendor ROM the device runs, as far as the push channels need to know.
 */
package com.zallarix.pushservice.sdk.misc;

import android.content.Context;
import android.os.Build;

public class Rom {

    public static boolean isHuawei(Context context) {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
