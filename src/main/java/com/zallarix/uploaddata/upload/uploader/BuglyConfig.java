/*
 * Holds process-wide upload settings as public static mutable fields with default values. Other
 * code reads and writes them directly, and nothing here synchronizes that access, so any thread
 * sees whatever value was last assigned.
 */
package com.zallarix.uploaddata.upload.uploader;

public class BuglyConfig {

    public static int mInterval = 3;
    /**
     * Stays 0 until BuglyUploader.init stores System.currentTimeMillis() here.
     */
    public static long sStartTime;

    public static String uuid;
    public static int sGameId;
    /**
     * User, role and game version start as the string "0", not null.
     */
    public static String sUserId = "0";
    public static String sRoleId = "0";
    public static String sGameVersion = "0";

    public static String sLogicServiceId = "";
    public static String sLogType = "";
    public static String sScriptVer = "";
    public static String sEngineVer = "";
    public static int mMonitorOptions = 0;

    public static boolean sBuglyIsInside = false;
    /**
     * Both hosts start null and are not assigned in this class.
     */
    public static String sBuglyCrashHost;
    public static String sBuglyErrorHost;

    public static boolean sIsCaptureCrash = true;   // 默认开启
    public static boolean sIsCaptureAnr = false;    // 默认关闭
    public static boolean sIsCrashTypeMt = false;   // 默认关闭
    public static boolean sIsUploadFailed = false;  // 默认关闭

    public static int sSymbolCrashVersion = 0;
    public static boolean sIsGetSymbol = false;
    public static boolean sIsFilter = false;

    public static  String sCrashExtension = "";

    // 崩溃日志类型
    public static String sCrashLogName = "c_collapse_monitor_2.0";
    // 脚本错误类型
    public static String sErrorLogName = "c_custom_scripterr_monitor_2.0";
    // 性能日志类型
    public static String sApmLogName = "c_custom_performance_monitor_2.0";

}
