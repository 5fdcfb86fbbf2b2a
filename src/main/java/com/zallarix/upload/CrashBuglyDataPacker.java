/*
 * Packs one CrashInfo into a crash report for the host in BuglyConfig.sBuglyCrashHost. genEvent
 * wraps the CrashInfo and passes its filePath to the superclass. build then assembles alternating
 * key/value arguments for innerBuild, drawing on CrashInfo fields, BuglyConfig globals, device and
 * network queries, and ids stored in SPUtil. A CrashInfo user or role id of "0" falls back to the
 * stored id, and an empty crashTime falls back to the current time. build reads BuglyConfig and
 * BuglyUploader.getContext(), so both must be set up before it runs.
 */
package com.zallarix.upload;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.SPUtil;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostFileDP;
import com.zallarix.uploaddata.upload.misc.DeviceUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.network.Connectivity;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

/**
 * 腾讯bugly平台，异常信息上报格式化
 */
public class CrashBuglyDataPacker extends BuglyPostFileDP {

    /**
     * Fixed so that serialized packers stay readable while the class's fields remain compatible.
     */
    static final long serialVersionUID = 10002000L;
    private CrashInfo mCrashInfo;

    /**
     * Only entry point, since the constructor is private. crashInfo must be non-null because its
     * filePath is read at once.
     */
    public static CrashBuglyDataPacker genEvent(CrashInfo crashInfo) {
        return new CrashBuglyDataPacker(crashInfo);
    }

    private CrashBuglyDataPacker(CrashInfo crashInfo) {
        super(crashInfo.filePath);
        mCrashInfo = crashInfo;
    }

    @Override
    public String getTargetAddress() {
        return BuglyConfig.sBuglyCrashHost;
    }

    @Override
    public String getTargetAddressSuffix() {
        // An empty suffix means reports go to the host address alone.
        return "";
    }

    /**
     * Joins entries in position order as key:value pairs separated by commas. For example, entries
     * inside→1 and a→x&y give "inside:1,a:x%26y". A null or empty map gives "". Values are shaped
     * by shapeMapData, but keys are appended as they are.
     */
    protected String genMap(HashList<String, String> map) {
        if (null == map || map.size() <= 0) {
            return "";
        }
        boolean isFirst = true;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < map.size(); i++) {
            if (!isFirst) {
                sb.append(",");
            } else {
                isFirst = false;
            }

            String value = map.getByPosition(i);
            value = shapeMapData(value);
            sb.append(map.getKeyByPosition(i) + ":" + value);
        }

        return sb.toString();
    }

    /**
     * Only & is encoded, as %26. Commas and colons pass through unchanged. Null becomes "", so no
     * literal "null" reaches the output.
     */
    protected String shapeMapData(String data) {
        if (data == null) {
            return "";
        } else {
            return data.replace("&", "%26");
        }
    }

    @Override
    public String getId() {
        // Always returns null.
        return null;
    }

    @Override
    public String build() {
        HashList<String, String> map = new HashList<>();
        // The single keyed entry is the inside flag, "1" or "0" from BuglyConfig.sBuglyIsInside.
        map.putBack("inside", BuglyConfig.sBuglyIsInside ? "1" : "0");

        String statsCol = genMap(map);
        // The extension text is appended after a comma without a key. For example, extension a&b
        // gives "inside:0,a%26b". An empty extension leaves statsCol as just the inside pair.
        if (!TextUtils.isEmpty(mCrashInfo.crashExtension)) {
            statsCol += ("," + shapeMapData(mCrashInfo.crashExtension));
        }
        // The stored bean supplies the udid, the fallback user and role ids, and the isFilter flag
        // passed to the IP lookup.
        SPUtil.SPBean spBean = SPUtil.getInstance().getBean();
        // Arguments alternate key then value, so adding a field means adding both in the same
        // place. download_channel, graphics and jailbreak are always sent empty, and
        // login_platform is the int 2.
        return innerBuild(
                "ftime", TextUtils.isEmpty(mCrashInfo.crashTime) ? Misc.getCurTimeStr() : mCrashInfo.crashTime,
                "server", BuglyConfig.sLogicServiceId,
                "logname", BuglyConfig.sCrashLogName,
                "log_type", BuglyConfig.sLogType,
                "udid", spBean.getUuid(),
                "uid", "0".equals(mCrashInfo.userId) ? spBean.getUserId() : mCrashInfo.userId,
                "role_id", "0".equals(mCrashInfo.roleId) ? spBean.getRoleId() : mCrashInfo.roleId,
                "ip", Connectivity.getIpAddress(spBean.isFilter),
                "engine_version", BuglyConfig.sEngineVer,
                "client_version", Misc.getLocalVersionString(BuglyUploader.getContext()),
                "script_version", BuglyConfig.sScriptVer,
                "download_channel", "",
                "os_version", "Android:" + Build.VERSION.RELEASE,
                "login_platform", 2,
                "device", Build.MODEL,
                "graphics", "",
                "jailbreak", "",
                "storage", mCrashInfo.freeDisk,
                "usestorage", mCrashInfo.usedDisk,
                "usemem", mCrashInfo.appUesdMemory,
                "availablemem", mCrashInfo.freeMemory,
                "net_op", DeviceUtil.getOperatorName(BuglyUploader.getContext()),
                "network_env", getNetworkDesc(BuglyUploader.getContext()),
                "usetime", mCrashInfo.runTime,
                "col_type", mCrashInfo.crashType,
                "stats_col", statsCol
        );
    }
}
