/*
 * Global switches and a static Context, held as public static fields that any code may read or
 * assign.
 */
package com.zallarix.uploaddata.upload.misc;

import android.content.Context;

public class SDKConfig {
    public static boolean DEBUG = false;
    public static boolean sIsAutoUpload = true;
    public static final boolean BIG_DATA_ENCRYPT = false;
    public static Context sContext = null;
}
