/*
 * Packs one error report for BuglyUploader from an ErrorInfo and stamps the creation time in
 * milliseconds to form its id. getContent fills two ordered key/value groups: first version,
 * device and network details with the error name and stack, then the usage figures carried by
 * ErrorInfo. Each group is rendered with genMap and passed to innerBuild together with the current
 * time string, server id, error log name, log type and the uuid, user and role ids from SPUtil's
 * bean. The destination is BuglyConfig.sBuglyErrorHost with no suffix.
 */
package com.zallarix.buglysdk;

import android.os.Build;

import com.zallarix.uploaddata.Utils.SPUtil;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostDP;
import com.zallarix.uploaddata.upload.misc.DeviceUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.network.Connectivity;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import org.json.JSONObject;

/**
 * 错误统计上报数据包
 */
public class ErrorBuglyPostDP extends BuglyPostDP {
    static final long serialVersionUID = 10001000L;
    private static String TAG = "BuglyError";
    private final ErrorInfo mErrorInfo;
    /**
     * Creation time in milliseconds; two packets made in the same millisecond get the same id.
     */
    private final long TIME_TAG;

    public static ErrorBuglyPostDP genEvent(ErrorInfo errorInfo) {
        return new ErrorBuglyPostDP(errorInfo);
    }

    private ErrorBuglyPostDP(ErrorInfo errorInfo) {
        mErrorInfo = errorInfo;
        TIME_TAG = System.currentTimeMillis();
    }

    @Override
    public JSONObject getContent() {
        HashList list = new HashList(); // 保证内容的顺序

        list.putBack("engine_version", BuglyConfig.sEngineVer);
        list.putBack("client_version", Misc.getLocalVersionString(BuglyUploader.getContext()));
        list.putBack("script_version", BuglyConfig.sScriptVer);
        list.putBack("download_channel", "");
        list.putBack("os_version", "Android:" + Build.VERSION.RELEASE);
        list.putBack("login_platform", "2");
        list.putBack("net_op", DeviceUtil.getOperatorName(BuglyUploader.getContext())); // 运营商
        list.putBack("error_name", mErrorInfo.mErrorName);
        // 具体堆栈信息
        list.putBack("stack_content", mErrorInfo.mStack);
        list.putBack("device", Build.MODEL);
        list.putBack("jailbreak", "");
        list.putBack("network_env", String.valueOf(getNetworkDesc(BuglyUploader.getContext())));

        // genMap renders the list before removeAll clears it, so the same HashList can be reused
        // for the extra group without carrying header keys into it.
        String header = genMap(list);
        list.removeAll();

        list.putBack("usetime", String.valueOf(mErrorInfo.runTime)); // 打开app使用时长
        list.putBack("storage", String.valueOf(mErrorInfo.freeDisk)); // 剩余存储空间
        list.putBack("usestorage", String.valueOf(mErrorInfo.usedDisk)); // 已用存储空间
        list.putBack("usemem", String.valueOf(mErrorInfo.appUesdMemory)); // 使用 RAM
        list.putBack("availablemem", String.valueOf(mErrorInfo.freeMemory)); // 剩余 RAM
        String extra = genMap(list);

        // User and role ids here come from SPUtil's bean, not from the BuglyConfig fields that
        // updateAccount writes.
        SPUtil.SPBean bean = SPUtil.getInstance().getBean();
        return innerBuild(Misc.getCurTimeStr(), BuglyConfig.sLogicServiceId, BuglyConfig.sErrorLogName,
                BuglyConfig.sLogType, bean.getUuid(), bean.getUserId(), bean.getRoleId(), Connectivity.getIpAddress(bean.isFilter),
                header, extra);
    }

    @Override
    public String getId() {
        return TAG + "-" + TIME_TAG;
    }

    @Override
    public String getTargetAddress() {
        // Read when the address is requested; setConfig fills it from bugly_error_host and leaves
        // it empty when that key is absent.
        return BuglyConfig.sBuglyErrorHost;
    }

    @Override
    public String getTargetAddressSuffix() {
        return "";
    }
}
