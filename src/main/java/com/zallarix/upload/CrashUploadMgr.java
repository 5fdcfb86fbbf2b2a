/*
 * Finds crash files, rewrites the tagged tail block of each one with refreshed metadata and symbol
 * data, and hands a packed event to BuglyUploader. uploadCrashLog gathers up to three crash
 * directories and passes them to uploadFilePath. That method either binds the symbol service or
 * queues one background task that runs uploadCrash on each file in turn. uploadCrash parses the
 * file tail through genCrashInfo and loadLabelInfo, writes it back through updateCrashInfo, then
 * uploads. init must run before any upload, because mGetSymbolServiceHandler and mContext are used
 * without null checks. onNetworkChanged starts a new pass when a failure was flagged.
 */
package com.zallarix.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.zallarix.crashsdk.CrashProxy;
import com.zallarix.crashsdk.GetSymbolServiceHandler;
import com.zallarix.crashsdk.OnAppendInfoListener;
import com.zallarix.crashsdk.OnUploadListener;
import com.zallarix.crashsdk.utils.Utils;
import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.Utils.MemorySampler;
import com.zallarix.uploaddata.Utils.SPUtil;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.network.Connectivity;
import com.zallarix.uploaddata.upload.network.NetworkType;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;
import com.zallarix.uploaddata.upload.uploader.BuglyUploader;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashUploadMgr implements Connectivity.Callback {
    private static final String TAG = "CrashUploadMgr";
    private static final CrashUploadMgr INSTANCE = new CrashUploadMgr();
    /**
     * Core size 0 with an unbounded deque means at most one worker thread exists. Queued upload
     * tasks therefore run strictly one after another, and the idle thread exits after 60 seconds.
     */
    private static final ExecutorService POOL = new ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque());
    private OnUploadListener mOnUploadListener = null;
    private OnAppendInfoListener mOnAppendInfoListener = null;
    private Context mContext = null;
    private GetSymbolServiceHandler mGetSymbolServiceHandler = null;

    private CrashUploadMgr() {
    }

    public static CrashUploadMgr getInstance() {
        return INSTANCE;
    }

    /**
     * Registering the network callback here means onNetworkChanged can fire from this point on.
     * That callback reads SDKConfig.sContext, not mContext.
     */
    public void init(Context context) {
        mGetSymbolServiceHandler = GetSymbolServiceHandler.getInstance(context);
        BuglyUploader.getInstance().init(context);
        Connectivity.getInstance(context).registerNetworkCallback(this);
        this.mContext = context;
    }

    /**
     * 设置崩溃上传监听器
     */
    public void setOnUploadListener(OnUploadListener listener) {
        this.mOnUploadListener = listener;
    }


    /**
     * 设置补充信息监听器
     */
    public void setOnAppendInfoListener(OnAppendInfoListener infoListener) {
        this.mOnAppendInfoListener = infoListener;
    }


    /**
     * 上传崩溃文件
     *
     * @param path 崩溃文件路径
     */
    private boolean uploadCrash(final String path) {
        // Stays empty when no listener is set. generateCrashInfo then omits the
        // appendInfoBeforeUpload section, and any such section already in the file is dropped on
        // rewrite.
        String appendInfoBeforeUpload = "";
        if (mOnAppendInfoListener != null) {
            appendInfoBeforeUpload = mOnAppendInfoListener.getAppendInfoBeforeUpload();
        }

        // genCrashInfo returns null only when the path is not an existing regular file. A file
        // whose tail cannot be parsed still yields an info object with default fields.
        final CrashInfo info = genCrashInfo(path);
        if (info == null) {
            LogUtils.d("CrashUploadMgr, genCrashInfo failed");
            return false;
        }

        LogUtils.d("CrashUploadMgr, info, " + info);
        // The file is rewritten before packing, and a successful rewrite also updates
        // info.symbolInfo and info.uploadingInfo, so the packed event carries the new values.
        updateCrashInfo(info, appendInfoBeforeUpload);

        CrashBuglyDataPacker packer = CrashBuglyDataPacker.genEvent(info);
        // The ids passed to the listener come from the parsed header JSON. They fall back to "0"
        // when the header had no user_id or role_id.
        OkHttpUtil.OnRequestCallback callback = new OkHttpUtil.OnRequestCallback() {
            @Override
            public void onSuccess() {
                if (mOnUploadListener != null) {
                    mOnUploadListener.onAfterUpload(info.userId, info.roleId, info.crashExtension);
                }
            }

            @Override
            public void onFail() {
                LogUtils.iAndCallback("uploadFile onFail");
            }
        };
        BuglyUploader.getInstance().uploadFile(packer, callback);

        // True means the upload was handed to BuglyUploader, not that it succeeded. The outcome
        // arrives later through the callback.
        return true;
    }


    /**
     * 上传Crash相关文件，主动调用方式
     *
     * @return true代表找到待上传的Crash文件，false代表调用失败
     */
    public boolean uploadCrashLog(Context context) {
        // Rejects a new pass while the uploader reports an upload in progress, so two passes never
        // run over the same files at once.
        if (BuglyUploader.getInstance().isUploading()) {
            LogUtils.d("CrashUploadMgr, uploadCrashLog fail, isUploading");
            return false;
        }

        // A set is used so that two sources returning the same directory string are scanned only
        // once.
        Set<String> crashDirs = new HashSet<>();
        String crashPath = CrashProxy.CRASH_DIR;
        if (!TextUtils.isEmpty(crashPath)) {
            crashDirs.add(crashPath);
        }

        crashPath = FileUtil.getCrashCachePath(context);
        if (!TextUtils.isEmpty(crashPath)) {
            crashDirs.add(crashPath);
        }

        crashPath = FileUtil.getCrashInternalPath(context);
        if (!TextUtils.isEmpty(crashPath)) {
            crashDirs.add(crashPath);
        }

        if (crashDirs.size() <= 0) {
            LogUtils.d("no valid crash dir path is found.");
            return false;
        }
        return uploadFilePath(crashDirs.toArray(new String[0]));
    }


    /**
     * 根据Crash路径读取Crash文件，并上传
     */
    private boolean uploadFilePath(final String[] paths) {
        // Gates manual calls and network-triggered retries alike. With auto upload off, nothing is
        // sent and false is returned.
        if (!SDKConfig.sIsAutoUpload) {
            LogUtils.d("uploadFilePath is not auto upload");
            return false;
        }

        final List<String> list = Utils.getCrashFile(paths);
        if (list.isEmpty()) {
            return false;
        }

        // Symbol文件服务版本号不低于104时，不再启动获取Symbol文件服务
        if (BuglyConfig.sIsGetSymbol && 104 <= SPUtil.getInstance().getBean().symbolCrashVersion) {
            BuglyConfig.sIsGetSymbol = false;
        }

        try {
            // When symbols are wanted and the service is not bound, this call binds it and uploads
            // nothing. Setting sIsUploadFailed lets onNetworkChanged start uploadCrashLog again on
            // a later network change.
            if (BuglyConfig.sIsGetSymbol && !mGetSymbolServiceHandler.isBind()) {
                BuglyConfig.sIsUploadFailed = true;
                mGetSymbolServiceHandler.bindService(mContext);
            } else {
                // All files go into one task and are handled in list order. An exception thrown
                // while handling one file ends the loop, so the remaining files wait for a later
                // pass.
                POOL.submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            for (String path : list) {
                                uploadCrash(path);
                            }
                        } catch (Exception e) {
                            LogUtils.d("uploadFilePath fail: " + e.getMessage());
                        }
                    }
                });
            }
        } catch (Exception e) {
            LogUtils.e("CrashUploadMgr, uploadFilePath err: " + e);
        }

        // The list was already checked to be non-empty, so this returns true whenever crash files
        // exist. That holds even if only the service was bound or submitting failed.
        return !list.isEmpty();
    }


    /**
     * 将公用的信息，如：用户ID，运行时间，存储于json对象中，作为文件头
     *
     * @return 文件头
     */
    public String getCrashHead() {
        JSONObject headerJson = new JSONObject();

        // Whole seconds since BuglyConfig.sStartTime, for example 125400 ms elapsed gives 125.
        long runtime = (System.currentTimeMillis() - BuglyConfig.sStartTime) / 1000;
        try {
            SPUtil.SPBean bean = SPUtil.getInstance().getBean();
            // These keys must match the ones genCrashInfo reads back with optInt and optString. A
            // renamed key silently parses as 0 or an empty string.
            headerJson.put("usetime", (int) runtime);
            headerJson.put("availablemem", (int) MemorySampler.getFreeMemory(BuglyUploader.getContext()));
            headerJson.put("usemem", MemorySampler.getMemory_app());
            // Storage figures are divided by 1024 and then cast to int, so the fractional part is
            // dropped.
            headerJson.put("storage", (int) (FileUtil.getAvailStorage() / 1024));
            headerJson.put("usestorage", (int) (FileUtil.getUsedStorage() / 1024));
            headerJson.put("user_id", bean.getUserId());
            headerJson.put("role_id", bean.getRoleId());
            headerJson.put("crash_extension", bean.getCrashExtension());
            headerJson.put("crash_time", Misc.getCurTimeStr());
            headerJson.put("sdk_version", "2.8.8");
        } catch (JSONException e) {
            LogUtils.e("CrashUploadMgr, getCrashHead err: " + e);
        }

        return headerJson.toString();
    }


    /**
     * 利用指定路径的文件，生成CrashInfo对象
     */
    private CrashInfo genCrashInfo(String path) {
        // Stays null for a missing path or a directory, and uploadCrash treats null as a failure.
        CrashInfo crashInfo = null;

        File file = new File(path);
        if (file.exists() && file.isFile()) {
            crashInfo = new CrashInfo(path);
            crashInfo.crashType = getCrashType(path);

            loadLabelInfo(file, crashInfo);

            // Throwable is caught so that malformed header JSON leaves the remaining fields at
            // their defaults instead of aborting the upload.
            try {
                LogUtils.d("genCrashInfo, normalInfo: " + crashInfo.normalInfo);
                if (!TextUtils.isEmpty(crashInfo.normalInfo)) {
                    JSONObject json = new JSONObject(crashInfo.normalInfo);
                    crashInfo.runTime = json.optInt("usetime");
                    crashInfo.freeMemory = json.optInt("availablemem");
                    crashInfo.appUesdMemory = json.optInt("usemem");
                    crashInfo.freeDisk = json.optInt("storage");
                    crashInfo.usedDisk = json.optInt("usestorage");
                    // Defaults of "0" keep the listener callback from getting an empty id when the
                    // header lacks these keys.
                    crashInfo.userId = json.optString("user_id", "0");
                    crashInfo.roleId = json.optString("role_id", "0");
                    crashInfo.crashExtension = json.optString("crash_extension");
                    crashInfo.crashTime = json.optString("crash_time");
                }
            } catch (Throwable e) {
                LogUtils.w("genCrashInfo failed for " + e.getMessage());
            }
        }

        return crashInfo;
    }


    private boolean isJsonVersionData(Pair<String, Long> pair) {
        // A last line that is empty or is a closing tag cannot be old single-line JSON data, so
        // only other lines are tried as JSON.
        return pair != null && !TextUtils.isEmpty(pair.first) && !pair.first.equals("</crashinfo>") && !pair.first.equals("</symbolinfo>");
    }


    /**
     * 如果最后一行是JSON数据，则认为是旧版本的Crash数据，直接作为normalInfo读取；
     * 否则从文件末尾读取symbolinfo与crashinfo标签中的各段信息
     */
    private void loadLabelInfo(File file, CrashInfo crashInfo) {
        // Each builder collects one section of the crashinfo block. Old-format files fill only
        // normalInfo.
        StringBuilder normalInfo = new StringBuilder();
        StringBuilder crashingInfo = new StringBuilder();
        StringBuilder uploadingInfo = new StringBuilder();
        StringBuilder symbolInfo = new StringBuilder();
        Pair<String, Long> lastLinePair = Utils.readLastLine(file);
        long crashInfoLabelIndex = -1;

        // 解析老数据
        if (isJsonVersionData(lastLinePair)) {
            // Json格式的数据，直接就是CrashInfo中相应的内容值
            try {
                // Parsing is used only as a test. On success the whole line becomes normalInfo,
                // and the position returned with it becomes the point from which updateCrashInfo
                // rewrites the tail.
                new JSONObject(lastLinePair.first);
                LogUtils.d("loadLabelInfo, isOldVersion crashInfo");
                normalInfo.append(lastLinePair.first);
                crashInfoLabelIndex = lastLinePair.second;
            } catch (Exception e) {
                // 不是Json数据，按标签格式解析
            }
        }

        // Tag parsing runs only when the old-format check produced nothing, so one file is never
        // read both ways.
        if (TextUtils.isEmpty(normalInfo)) {
            Utils.FileLabelContent symbolLabelContent = Utils.readFileLabelContentFromEnd(file, "<symbolinfo>", "</symbolinfo>");
            if (symbolLabelContent != null && symbolLabelContent.getLabelContents() != null && symbolLabelContent.getLabelIndex() >= 0) {
                for (String content : symbolLabelContent.getLabelContents()) {
                    symbolInfo.append(content);
                }
                // Symbol lines are joined with no separator between them. The appended newline is
                // removed again by trim.
                crashInfo.symbolInfo = symbolInfo.append("\n").toString().trim();
            }

            Utils.FileLabelContent crashLabelContent = Utils.readFileLabelContentFromEnd(file, "<crashinfo>", "</crashinfo>");
            if (crashLabelContent == null || crashLabelContent.getLabelContents() == null || crashLabelContent.getLabelIndex() < 0) {
                // Returning here skips the assignments at the end of the method. normalInfo,
                // crashingInfo, uploadingInfo and crashInfoLabelIndex keep whatever values
                // CrashInfo was constructed with.
                return;
            }
            crashInfoLabelIndex = crashLabelContent.getLabelIndex();
            // Tracks the section currently being read. Marker lines must equal exactly what
            // generateCrashInfo writes, including the trailing space. Lines before the first
            // marker fall into default and are dropped. For example, the lines "normalInfo: ",
            // "{...}", "appendInfoAfterCrash: ", "x" give normalInfo "{...}" and crashingInfo "x".
            String label = "";
            for (String labelContent : crashLabelContent.getLabelContents()) {
                if (labelContent.equals("normalInfo: ") || labelContent.equals("appendInfoAfterCrash: ") || labelContent.equals("appendInfoBeforeUpload: ")) {
                    label = labelContent;
                    continue;
                }
                switch (label) {
                    case "normalInfo: ":
                        normalInfo.append(labelContent).append("\n");
                        break;
                    case "appendInfoAfterCrash: ":
                        crashingInfo.append(labelContent).append("\n");
                        break;
                    case "appendInfoBeforeUpload: ":
                        uploadingInfo.append(labelContent).append("\n");
                        break;
                    default:
                        break;
                }
            }
        }

        crashInfo.normalInfo = normalInfo.toString().trim();
        crashInfo.crashingInfo = crashingInfo.toString().trim();
        crashInfo.uploadingInfo = uploadingInfo.toString().trim();
        crashInfo.crashInfoLabelIndex = crashInfoLabelIndex;
    }


    /**
     * 更新文件中CrashInfo的信息，appendInfo为上传前的补充信息
     */
    private void updateCrashInfo(CrashInfo crashInfo, String appendInfo) {
        // A negative index means no crashinfo block was found. The new block is then written with
        // leading blank lines, the same way as at crash time.
        boolean appendSymbolStringFlag = crashInfo.crashInfoLabelIndex < 0;
        String symbolInfo = "";

        // Symbol data already stored in the file is reused. Only files without it query the symbol
        // service by file path.
        if (!TextUtils.isEmpty(crashInfo.symbolInfo)) {
            symbolInfo = crashInfo.symbolInfo;
        } else {
            symbolInfo = mGetSymbolServiceHandler.getSymbolInfoJson(crashInfo.filePath);
        }
        // Earlier normalInfo and crashingInfo are kept, while the upload-time section is replaced
        // by the fresh appendInfo.
        String crashInfoStr = generateCrashInfo(crashInfo.normalInfo, crashInfo.crashingInfo, appendInfo, symbolInfo, appendSymbolStringFlag);
        // The in-memory copy is updated only if the file rewrite succeeds, so it never claims data
        // the file does not hold.
        if (Utils.modifyTailContent(new File(crashInfo.filePath), crashInfo.crashInfoLabelIndex, crashInfoStr)) {
            crashInfo.symbolInfo = symbolInfo;
            crashInfo.uploadingInfo = null == appendInfo ? "" : appendInfo;
        } else {
            LogUtils.iAndCallback("updateCrashInfo fail");
        }
    }


    /**
     * 获取补充信息，生成崩溃时的CrashInfo信息
     */
    public String getCrashInfoWhenCrashing() {
        String head = getCrashHead();
        String crashingInfo = null;
        if (null != mOnAppendInfoListener) {
            crashingInfo = mOnAppendInfoListener.getAppendInfoAfterCrash();
        }
        // Produces the block that loadLabelInfo later parses. There is no upload section yet, and
        // the leading blank lines separate it from the crash text above.
        return generateCrashInfo(head, crashingInfo, null, true);
    }


    /**
     * 根据3段信息生成新的CrashInfo结构
     */
    private String generateCrashInfo(String normalInfo, String crashingInfo, String uploadingInfo, boolean first) {
        StringBuilder output = new StringBuilder();
        // The blank-line prefix is used only for a block added to a file that has none yet.
        if (first) {
            output.append("\n\n");
        }

        output.append("<crashinfo>");
        output.append("\n");

        // 第1段
        if (!TextUtils.isEmpty(normalInfo)) {
            output.append("normalInfo: ");
            output.append("\n");
            output.append(normalInfo.trim());
            output.append("\n");
        }

        // 第2段
        if (!TextUtils.isEmpty(crashingInfo)) {
            output.append("appendInfoAfterCrash: ");
            output.append("\n");
            output.append(crashingInfo.trim());
            output.append("\n");
        }

        // 第3段
        if (!TextUtils.isEmpty(uploadingInfo)) {
            output.append("appendInfoBeforeUpload: ");
            output.append("\n");
            output.append(uploadingInfo.trim());
            output.append("\n");
        }

        output.append("</crashinfo>");
        output.append("\n");
        return output.toString();
    }


    /**
     * 根据新的4段信息生成新的CrashInfo结构
     */
    private String generateCrashInfo(String normalInfo, String crashingInfo, String uploadingInfo, String symbolInfo, boolean first) {
        StringBuilder output = new StringBuilder();
        if (first) {
            output.append("\n\n");
        }

        output.append("<crashinfo>");
        output.append("\n");

        // 第1段
        if (!TextUtils.isEmpty(normalInfo)) {
            output.append("normalInfo: ");
            output.append("\n");
            output.append(normalInfo.trim());
            output.append("\n");
        }

        // 第2段
        if (!TextUtils.isEmpty(crashingInfo)) {
            output.append("appendInfoAfterCrash: ");
            output.append("\n");
            output.append(crashingInfo.trim());
            output.append("\n");
        }

        // 第3段
        if (!TextUtils.isEmpty(uploadingInfo)) {
            output.append("appendInfoBeforeUpload: ");
            output.append("\n");
            output.append(uploadingInfo.trim());
            output.append("\n");
        }

        output.append("</crashinfo>");
        output.append("\n");

        // symbol服务返回信息
        output.append("\n");
        output.append("<symbolinfo>");
        output.append("\n");
        output.append(symbolInfo);
        output.append("\n");
        output.append("</symbolinfo>");
        output.append("\n");

        // 附加换行符
        output.append("\n\n\n");

        return output.toString();
    }


    /**
     * 根据文件路径判断当前的CrashType, 此方法仅供获取Crash类型使用
     */
    private static String getCrashType(final String path) {
        // The static flag only chooses between two code sets. Both use the same file-name test.
        if (BuglyConfig.sIsCrashTypeMt) {
            return getCrashTypeMT(path);
        }
        return getCrashTypeNoMT(path);
    }


    /**
     * 根据文件路径判断当前的CrashType
     *
     * @return 以C开头，后四位为数字
     */
    private static String getCrashTypeNoMT(String path) {
        File file = new File(path);

        // Only names starting with "ANR-" or "Stack-" get the other code. For example, "ANR-1.log"
        // gives C1002, and any other name gives C1003.
        if (file.getName().startsWith("ANR-") || file.getName().startsWith("Stack-")) {
            return "C1002";
        }

        return "C1003";
    }


    /**
     * 根据文件路径判断当前的CrashType
     *
     * @return 以C开头，后四位为数字
     */
    private static String getCrashTypeMT(final String path) {
        File file = new File(path);

        // Same prefix test as getCrashTypeNoMT. "Stack-x" gives C1008, and any other name gives
        // C1007.
        if (file.getName().startsWith("ANR-") || file.getName().startsWith("Stack-")) {
            return "C1008";
        }

        return "C1007";
    }


    @Override
    public void onNetworkChanged(NetworkType type) {
        LogUtils.d("CrashUploadMgr, onNetworkChanged, " + type.getName());

        // A retry happens only when the network is enabled and an earlier pass set
        // sIsUploadFailed. The flag is not cleared here.
        if (type.isNetEnable()) {
            if (BuglyConfig.sIsUploadFailed) {
                uploadCrashLog(SDKConfig.sContext);
            }
        }
    }
}
