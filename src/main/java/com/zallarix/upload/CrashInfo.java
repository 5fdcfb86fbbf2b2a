/*
 * Serializable holder for one crash: user and role ids, time, type, extension text, disk and
 * memory figures, run time and the crash file path. It also defines string keys and start/end tag
 * pairs used for the crash text. Fields are public and set after construction.
 * CrashBuglyDataPacker reads them when it builds a report.
 */
package com.zallarix.upload;

import java.io.Serializable;

public class CrashInfo implements Serializable{

    /**
     * Fixed so that serialized CrashInfo objects stay readable while the fields remain compatible.
     */
    private static final long serialVersionUID = 10081L;
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_ROLE_ID = "role_id";
    public static final String KEY_CRASH_TIME = "crash_time";
    public static final String KEY_APPEND_INFO_AFTER_CRASH = "appendInfoAfterCrash: ";
    public static final String KEY_APPEND_INFO_BEFORE_UPLOAD = "appendInfoBeforeUpload: ";
    public static final String KEY_CRASH_NORMAL_INFO = "normalInfo: ";
    public static final String KEY_CRASH_INFO_LABEL_START = "<crashinfo>";
    public static final String KEY_CRASH_INFO_LABEL_END = "</crashinfo>";
    public static final String KEY_SYMBOL_INFO_LABEL_START = "<symbolinfo>";
    public static final String KEY_SYMBOL_INFO_LABEL_END = "</symbolinfo>";
    public static final String KEY_CRASH_EXTENSION = "crash_extension";
    public static final String KEY_SDK_VERSION = "sdk_version";
    public static final String KEY_STORAGE = "storage";
    public static final String KEY_USES_STORAGE = "usestorage";
    public static final String KEY_USE_MEM = "usemem";
    public static final String KEY_AVAILABLE_MEM = "availablemem";
    public static final String KEY_USE_TIME = "usetime";

    /**
     * "0" works as a "not set" marker: CrashBuglyDataPacker replaces it with the stored user or
     * role id.
     */
    public String userId = "0";
    public String roleId = "0";
    /**
     * An empty crashTime makes the packer send the current time instead.
     */
    public String crashTime = "";
    public String crashType;
    public String crashExtension = "";

    /**
     * These ints are sent unchanged under storage, usestorage, usemem, availablemem and usetime.
     * Their units are not set here.
     */
    public int freeDisk;
    public int usedDisk;
    public int appUesdMemory;
    public int freeMemory;
    public int runTime;

    public String filePath;
    public String symbolInfo = "";
    public String normalInfo = "";

    public String crashingInfo = "";

    public String uploadingInfo = "";

    //存放在堆栈信息中获取标记的索引
    public long crashInfoLabelIndex = -1;

    /**
     * Package-private, so only code in com.zallarix.upload creates instances. The path is the only
     * value required at construction.
     */
    CrashInfo(String path) {
        filePath = path;
    }

    /**
     * Leaves out normalInfo, crashingInfo, uploadingInfo and crashInfoLabelIndex, so log output
     * does not include those texts.
     */
    @Override
    public String toString() {
        return "CrashInfo{" +
                "freeDisk=" + freeDisk +
                ", usedDisk=" + usedDisk +
                ", appUesdMemory=" + appUesdMemory +
                ", freeMemory=" + freeMemory +
                ", userId=" + userId +
                ", roleId=" + roleId +
                ", runTime=" + runTime +
                ", crashTime='" + crashTime + '\'' +
                ", crashType='" + crashType + '\'' +
                ", crashExtension='" + crashExtension + '\'' +
                ", filePath='" + filePath + '\'' +
                ", symbolInfo='" + symbolInfo + '\'' +
                '}';
    }
}
