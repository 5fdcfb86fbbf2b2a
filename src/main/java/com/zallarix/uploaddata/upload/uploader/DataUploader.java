/*
 * Base class that runs uploads one at a time on a static single-thread pool. init must run first
 * so that OkHttpUtil is set up. send passes a packer to sendBigData, which queues a task. That
 * task builds the payload, sends it as a GET (payload appended to the URL) or as a JSON POST
 * depending on getMethod, and reports the result through the packer's callback. executeTask counts
 * queued and running tasks, and isUploading reads that count.
 */
package com.zallarix.uploaddata.upload.uploader;

import android.content.Context;
import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.upload.datapacker.DataPacker;
import com.zallarix.uploaddata.upload.misc.Misc;
import com.zallarix.uploaddata.upload.misc.OkHttpUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DataUploader {

    private static final String TAG = "DataUploader";
    /**
     * With core size 0 and an unbounded queue, the executor starts at most one thread. Tasks
     * therefore run strictly in FIFO order, and the thread exits after 60 idle seconds. The pool
     * is static, so all subclass instances share it.
     */
    protected static ExecutorService sPool = new ThreadPoolExecutor(0, 1, 60L,
            TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());

    /**
     * The counter belongs to each instance, while the pool it tracks is shared by all of them.
     */
    protected AtomicInteger mUploadingCount = new AtomicInteger(0);

    public void init(Context context) {
        OkHttpUtil.init(context);
    }

     void send(DataPacker packer) {
        if (packer == null) {
            LogUtils.w("DataUploader: cannot send empty packer.");
            return;
        }
        sendBigData(packer);
    }

    /**
     * synchronized only serializes reading the address and enqueuing. The network call runs later
     * on the pool thread.
     */
    private synchronized void sendBigData(final DataPacker packer) {

        final String targetAddress = packer.getTargetAddress();

        // An empty address drops the packer without calling its callback, so any cached copy stays
        // in place.
        if (TextUtils.isEmpty(targetAddress)) {
            LogUtils.e("DataUploader, targetAddress is empty");
            return;
        }

        final int method = packer.getMethod();
        executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    String data = packer.build();

                    String url = targetAddress;
                    boolean success = false;

                    // GET appends the payload to the address, and POST sends it as the body.
                    // Any other value, for example 2, leaves success false and leads to
                    // onFailed.
                    switch (method) {
                        case DataPacker.GET: {
                            url += data;
                            LogUtils.debug(TAG + ", getData, url: " + url);
                            success = OkHttpUtil.get(url);
                            LogUtils.i("DataUploader, sendGet, result: " + success);
                            break;
                        }
                        case DataPacker.POST: {
                            LogUtils.debug(TAG + ", post, url: " + url + ", data: " + data);
                            success = OkHttpUtil.postJson(url, data);
                            LogUtils.i("DataUploader, sendPost, result: " + success);
                            break;
                        }
                        default: {
                            LogUtils.w("bigData: packer not supported to send.");
                        }
                    }
                    if (packer.mIDataCallback != null) {
                        if (success) {
                            packer.mIDataCallback.onSuccess();
                        } else {
                            packer.mIDataCallback.onFailed();
                        }
                    }

                    Misc.safeSleep(1 * 1000);
                } catch (Exception e) {
                    LogUtils.e(TAG + ", sendBigData err: " + e);
                }
            }
        });
    }

    protected void executeTask(final Runnable command) {
        try {
            // The count is incremented before submission, so isUploading is already true when
            // execute returns.
            mUploadingCount.incrementAndGet();
            sPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (command != null) {
                            command.run();
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG + ", executeTask run err: " + e);
                    }
                    // Decremented once command has returned or thrown.
                    mUploadingCount.decrementAndGet();
                }
            });
        } catch (Exception e) {
            LogUtils.e(TAG + ", executeTask err: " + e);
        }
    }

    public boolean isUploading() {
        // True while any task from this instance is queued or running.
        return mUploadingCount.get() > 0;
    }
}
