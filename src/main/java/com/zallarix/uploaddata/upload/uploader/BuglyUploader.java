/*
 * Process-wide singleton uploader built on DataUploader's single worker thread. init records the
 * start time, stores the context, registers for network changes and trims the file cache. upload
 * can persist a packer in FileLogCache under its id, attaches a callback that removes that entry
 * once the send succeeds, then queues it through send. When the network becomes usable,
 * checkUnUpload replays every cached packer unless earlier tasks are still pending. uploadFile
 * checks the file and the address, then posts the file on the same queue.
 */
package com.zallarix.uploaddata.upload.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.localCache.FileLogCache;
import com.zallarix.uploaddata.upload.datapacker.BuglyPostFileDP;
import com.zallarix.uploaddata.upload.datapacker.DataPacker;
import com.zallarix.uploaddata.upload.datapacker.IDataCallback;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;
import com.zallarix.uploaddata.upload.misc.SDKConfig;
import com.zallarix.uploaddata.upload.network.Connectivity;
import com.zallarix.uploaddata.upload.network.NetworkType;

import java.io.File;
import java.util.List;

public class BuglyUploader extends DataUploader implements Connectivity.Callback {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static BuglyUploader sInstance = new BuglyUploader();

    public static BuglyUploader getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return SDKConfig.sContext;
    }

    @Override
    public void init(Context context) {
        super.init(context);
        BuglyConfig.sStartTime = System.currentTimeMillis();
        SDKConfig.sContext = context;
        Connectivity.getInstance(context).registerNetworkCallback(this);
        FileLogCache.getInstance().checkFilesLimit();
    }

    public void upload(final DataPacker dataPacker, boolean cache) {
        LogUtils.d("BuglyUploader, upload");
        // checkUnUpload passes false because the packers it replays are already stored under their
        // id.
        if (cache) {
            FileLogCache.getInstance().save(dataPacker.getId(), dataPacker);
        }

        // Replaces any callback already on the packer. Because onFailed does nothing, a failed
        // send leaves the cached copy in place for a later replay.
        dataPacker.mIDataCallback = new IDataCallback() {
            @Override
            public void onSuccess() {
                FileLogCache.getInstance().delete(dataPacker.getId());
            }

            @Override
            public void onFailed() {
            }
        };

        send(dataPacker);
    }

    public void uploadFile(final BuglyPostFileDP packer, final OkHttpUtil.OnRequestCallback callback) {

        final File file = new File(packer.getFilePath());
        if (!file.exists() || !file.isFile()) {
            LogUtils.d("DataUploader, uploadFile no exit");
            // Early failures call onFail synchronously on the caller's thread, before any task is
            // queued.
            callback.onFail();
            return;
        }

        final String targetAddress = packer.getTargetAddress();

        if (TextUtils.isEmpty(targetAddress)) {
            LogUtils.iAndCallback("BuglyUploader, targetAddress is empty");
            callback.onFail();
            return;
        }

        executeTask(new Runnable() {
            @Override
            public void run() {
                // build() runs on the worker thread, and its result is concatenated directly onto
                // the address.
                String data = packer.build();
                String url = targetAddress + data;

                LogUtils.debug("BuglyUploader, getData, url: " + url);
                OkHttpUtil.uploadSimpleFile(url, file, callback);

                // Keeps the single worker busy for one more second, so the next queued task starts
                // at least a second later.
                Misc.safeSleep(1 * 1000);
            }
        });
    }

    public void checkUnUpload() {

        // The count covers both queued and running tasks. Replay is skipped while anything is
        // pending, so packers whose earlier sends are still queued are not sent a second time.
        if (getInstance().isUploading()) {
            LogUtils.debug("BuglyUploader, checkUnUpload fail, isUploading");
            return;
        }

        List<Object> packers = FileLogCache.getInstance().getAll();
        if (packers == null) {
            return;
        }

        // Unchecked cast: each cached object is taken to be a DataPacker, and any other type
        // throws ClassCastException in this loop.
        for (final DataPacker finalDataPacker : (List<DataPacker>) (List) packers) {
            finalDataPacker.mIDataCallback = new IDataCallback() {
                @Override
                public void onSuccess() {
                    FileLogCache.getInstance().delete(finalDataPacker.getId());
                }

                @Override
                public void onFailed() {
                    LogUtils.iAndCallback("checkUnUpload onFailed ");
                }
            };
            getInstance().upload(finalDataPacker, false);
        }
    }

    @Override
    public void onNetworkChanged(NetworkType type) {
        LogUtils.debug("BuglyUploader, onNetworkChanged, " + type.getName());
        // Replay happens only when the new network type reports that the network is usable.
        if (type.isNetEnable()) {
            checkUnUpload();
        }
    }
}
