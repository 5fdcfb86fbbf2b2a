/*
 * Static entry point that turns JSON configuration strings from the host app into BuglyConfig
 * fields and passes capture switches, listeners and upload requests on to CrashProxy,
 * CrashUploadMgr and BuglyUploader. init must run first: it applies the startup config before
 * CrashProxy.init, so the crash and ANR capture flags read there already hold the JSON values, and
 * only then initialises SPUtil. Account data and the filter flag are written into BuglyConfig and
 * followed by SPUtil.saveAsync. Error reports built from JSON are packed into ErrorBuglyPostDP and
 * handed to BuglyUploader at once, while crash logs on disk are uploaded only when
 * startHandleCrashReports is called.
 */
package com.zallarix.buglysdk;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.OnAppendInfoListener;
import com.zallarix.crashsdk.OnCrashListener;
import com.zallarix.crashsdk.OnUploadListener;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.Utils.SPUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对外的接口类
 */
public class BuglySDKProxy {
    private static final String TAG = "BuglySDKProxy";

    /**
     * JSON keys read by setConfig at startup and by updateAccount for account fields; the inside,
     * enable_* and is_* keys are read as integers, where only 1 counts as true.
     */
    public static final String KEY_USER_ID = "uid";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_CRASH_EXTENSION = "crash_extension";
    public static final String KEY_LOGIC_SERVICE_ID = "server";
    public static final String KEY_CRASH_LOG_NAME = "logname_crash";
    public static final String KEY_ERROR_LOG_NAME = "logname_error";
    public static final String KEY_ENGINE_VER = "engine_version";
    public static final String KEY_SCRIPT_VER = "script_version";
    public static final String KEY_CRASH_HOST = "bugly_crash_host";
    public static final String KEY_ERROR_HOST = "bugly_error_host";
    public static final String KEY_IS_INSIDE = "inside";
    public static final String KEY_LOG_TYPE = "log_type";
    public static final String KEY_ENABLE_CRASH_CAPTURE = "enable_crash_capture";
    public static final String KEY_IS_AUTO_UPLOAD = "auto_upload";
    public static final String KEY_IS_CRASH_TYPE_MT = "is_crash_type_mt";
    public static final String KEY_IS_GET_SYS_SYMBOL = "is_get_sys_symbol";
    public static final String KEY_IS_CAPTURE_ANR = "is_capture_anr";

    /**
     * 初始化sdk
     */
    public static void init(Context context, String config) {
        // The application context is preferred because it is handed on to CrashProxy.init and
        // CrashUploadMgr and outlives any Activity passed in; the given context is used only when
        // getApplicationContext returns null.
        context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Must run before CrashProxy.init, which reads BuglyConfig.sIsCaptureCrash and
        // sIsCaptureAnr to decide whether to start native and ANR capture.
        setConfig(config);
        // A null directory makes CrashProxy fall back to FileUtil.getCrashPath(context).
        CrashProxy.init(context, null);
        SPUtil.getInstance().init();
    }

    /**
     * 更新账号
     */
    public static void updateAccount(String config) {
        // Empty or null input changes nothing, so the account fields keep their previous values.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(config);
            // Missing keys reset fields to defaults rather than keeping old values: {"uid":"42"}
            // gives sUserId "42", sRoleId "0" and an empty crash extension.
            BuglyConfig.sUserId = obj.optString(KEY_USER_ID, "0");
            BuglyConfig.sRoleId = obj.optString(KEY_ROLE_ID, "0");
            BuglyConfig.sCrashExtension = obj.optString(KEY_CRASH_EXTENSION, "");
            // A malformed string throws in the JSONObject constructor, so no field changes and no
            // save is requested.
            SPUtil.getInstance().saveAsync();
        } catch (JSONException e) {
            LogUtils.e(TAG + ", updateAccount err: " + e);
        }
    }

    /**
     * 设置调试模式
     */
    public static void setDebug(boolean isDebug) {
        SDKConfig.DEBUG = isDebug;
    }

    /**
     * 是否捕获 crash日志
     */
    public static void crashCapture(boolean isCapture) {
        // CrashProxy ignores a call that matches the current BuglyConfig.sIsCaptureCrash, and
        // turning capture off uninstalls the native reporter.
        CrashProxy.setCrashCapture(isCapture);
    }

    /**
     * 是否捕获ANR错误日志
     */
    public static void anrCrashCapture(boolean isCapture) {
        // Also a no-op when the value equals BuglyConfig.sIsCaptureAnr; turning it off stops the
        // ANR thread.
        CrashProxy.anrCrashCapture(isCapture);
    }

    /**
     * 是否获取系统符号
     */
    public static void setThreadsSystemSym(boolean isGetSymbol) {
        // A value set before init is overwritten when init gets a non-empty, parseable config,
        // because setConfig writes this flag with a default of false.
        BuglyConfig.sIsGetSymbol = isGetSymbol;
    }

    /**
     * 上传前是否过滤额外信息
     */
    public static void enableFilter(boolean isFilter) {
        // The upload path reads the filter setting from SPUtil's bean (isFilter), not from
        // BuglyConfig, when ErrorBuglyPostDP calls Connectivity.getIpAddress.
        BuglyConfig.sIsFilter = isFilter;
        SPUtil.getInstance().saveAsync();
    }

    /**
     * 设置crash监听器
     */
    public static void setOnCrashListener(OnCrashListener listener) {
        // One listener is shared by the Java, native and ANR handlers, each calling it with its
        // own CrashProxy.CRASH_TYPE_ constant.
        CrashProxy.setOnCrashListener(listener);
    }

    /**
     * 设置上传监听器
     */
    public static void setOnUploadListener(OnUploadListener onUploadListener) {
        CrashUploadMgr.getInstance().setOnUploadListener(onUploadListener);
    }

    /**
     * 添加额外信息监听器
     */
    public static void setOnAppendInfoListener(OnAppendInfoListener onAppendInfoListener) {
        CrashUploadMgr.getInstance().setOnAppendInfoListener(onAppendInfoListener);
    }

    /**
     * 上传crash日志
     *
     * @return 是否有crash日志待传
     */
    public static boolean startHandleCrashReports() {
        try {
            // Any exception from the upload manager is logged and reported as false, the same
            // result as having no pending crash log.
            return CrashUploadMgr.getInstance().uploadCrashLog(SDKConfig.sContext);
        } catch (Exception e) {
            LogUtils.e(TAG + ", startHandleCrashReports err: " + e);
            return false;
        }
    }

    /**
     * 上传错误统计日志
     */
    public static void uploadError(String config) {
        // With auto upload off the report is dropped here, not kept for later.
        if (!SDKConfig.sIsAutoUpload) {
            LogUtils.d("uploadError is not auto upload");
            return;
        }

        try {
            JSONObject obj = new JSONObject(config);
            // optString gives "" for a missing key, so a missing error_name ends the call below
            // while a missing stack_content is sent as an empty string.
            String errorName = obj.optString("error_name");
            String stack = obj.optString("stack_content");
            if (TextUtils.isEmpty(errorName)) {
                LogUtils.iAndCallback("miss error_name");
                return;
            }

            ErrorInfo errorInfo = new ErrorInfo(errorName);
            errorInfo.setStack(stack);

            // Each call builds a new packet whose id is stamped with the current time.
            ErrorBuglyPostDP bean = ErrorBuglyPostDP.genEvent(errorInfo);
            BuglyUploader.getInstance().upload(bean, true);
        } catch (JSONException e) {
            LogUtils.e(TAG + ", uploadError err: " + e);
        }
    }

    /**
     * 设置系统外的配置信息
     */
    private static void setConfig(String config) {
        // As in updateAccount, only the JSONObject constructor can throw, so a parse error leaves
        // every field unchanged.
        if (TextUtils.isEmpty(config)) {
            return;
        }

        try {
            JSONObject obj = new JSONObject(config);
            // Absent keys fall back to server "0", versions "1.0.0", and empty log type and hosts.
            BuglyConfig.sLogicServiceId = obj.optString(KEY_LOGIC_SERVICE_ID, "0");
            BuglyConfig.sLogType = obj.optString(KEY_LOG_TYPE);
            BuglyConfig.sEngineVer = obj.optString(KEY_ENGINE_VER, "1.0.0");
            BuglyConfig.sScriptVer = obj.optString(KEY_SCRIPT_VER, "1.0.0");
            BuglyConfig.sBuglyCrashHost = obj.optString(KEY_CRASH_HOST);
            BuglyConfig.sBuglyErrorHost = obj.optString(KEY_ERROR_HOST);
            // Only exactly 1 counts as true, so 2 or -1 mean false; crash capture defaults to on
            // and the rest to off, e.g. {"is_capture_anr":1} turns ANR and crash capture on and
            // leaves MT, symbols and inside off.
            BuglyConfig.sBuglyIsInside = obj.optInt(KEY_IS_INSIDE) == 1;
            BuglyConfig.sIsCaptureCrash = obj.optInt(KEY_ENABLE_CRASH_CAPTURE, 1) == 1;
            BuglyConfig.sIsCrashTypeMt = obj.optInt(KEY_IS_CRASH_TYPE_MT, 0) == 1;
            BuglyConfig.sIsGetSymbol = obj.optInt(KEY_IS_GET_SYS_SYMBOL, 0) == 1;
            BuglyConfig.sIsCaptureAnr = obj.optInt(KEY_IS_CAPTURE_ANR, 0) == 1;
        } catch (JSONException e) {
            LogUtils.e(TAG + ", setConfig err: " + e);
        }
    }

    public static void setOnLogListener(LogUtils.OnLogListener listener) {
        LogUtils.setOnLogListener(listener);
    }

    public static String getSDKVersion() {
        return "2.5.10";
    }
}
