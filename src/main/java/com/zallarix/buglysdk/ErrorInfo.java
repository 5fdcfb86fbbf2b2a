/*
 * One script error for ErrorBuglyPostDP: its name, its stack and the usage figures taken when it
 * is made, sampled the same way as CrashUploadMgr's crash head (run time in seconds since the
 * uploader started, free and used disk, free and app memory). Serializable, because the upload
 * cache keeps the packer that holds it.
 */
package com.zallarix.buglysdk;

import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.MemorySampler;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import java.io.Serializable;

public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 10082L;

    public String mErrorName;
    public String mStack = "";

    public int runTime;
    public int freeDisk;
    public int usedDisk;
    public int appUesdMemory;
    public int freeMemory;

    public ErrorInfo(String name) {
        mErrorName = name;
        runTime = (int) ((System.currentTimeMillis() - BuglyConfig.sStartTime) / 1000);
        freeMemory = (int) MemorySampler.getFreeMemory(BuglyUploader.getContext());
        appUesdMemory = MemorySampler.getMemory_app();
        freeDisk = (int) (FileUtil.getAvailStorage() / 1024);
        usedDisk = (int) (FileUtil.getUsedStorage() / 1024);
    }

    public void setStack(String stack) {
        mStack = stack;
    }
}
