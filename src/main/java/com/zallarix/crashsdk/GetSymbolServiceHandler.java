/*
 * Manages a bound service used to get symbol information for dump files, and tears the connection
 * down after a quiet period. bindService binds with auto-create, and onServiceConnected stores the
 * interface and marks the handler bound. Each use restarts a 60-second timer whose expiry calls
 * unBindService, which unbinds, asks the service for its pid and kills that process.
 * getSymbolInfoJson calls the service only while bound. Whenever no result comes back, it turns
 * off the sIsGetSymbol flag and saves settings asynchronously. The single instance is created
 * lazily, and its handler runs on the looper of the thread that first calls getInstance.
 */
package com.zallarix.crashsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.zallarix.crashsdk.service.BuglyHandlerService;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.Utils.SPUtil;
import com.zallarix.uploaddata.upload.uploader.BuglyConfig;

import java.io.File;

public class GetSymbolServiceHandler {

    private static final String TAG = "GetSymbolServiceHandler";
    private static final int UN_BIND_SERVICE = 100;
    /**
     * 60 * 1000 ms, so the connection closes after 60 seconds with no further use.
     */
    private static final int UN_BIND_SERVICE_TIME = 60 * 1000;

    /**
     * Volatile because it is written from the connection callbacks and read by callers on other
     * threads.
     */
    private volatile boolean mIsBind = false;

    private GetSymbolInterface mGetSymbolInterface = null;
    private ServiceConnection mConnection = null;
    private Handler mHandler = null;

    private GetSymbolServiceHandler(final Context context) {
        // Uses the calling thread's looper, so the first getInstance must come from a thread that
        // has one; the context captured here is the one every timed unbind uses.
        mHandler = new Handler(Looper.myLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == UN_BIND_SERVICE) {
                    unBindService(context);
                }
                return false;
            }
        });
    }


    private static volatile GetSymbolServiceHandler sInstance = null;

    /**
     * Double-checked locking on the volatile field creates exactly one instance; the context
     * passed to any later call is ignored.
     */
    public static GetSymbolServiceHandler getInstance(Context context) {
        if (sInstance == null) {
            synchronized (GetSymbolServiceHandler.class) {
                if (sInstance == null) {
                    sInstance = new GetSymbolServiceHandler(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Stays false until a connection object exists and the service has reported it is connected.
     */
    public boolean isBind() {
        if (mConnection != null) {
            return mIsBind;
        }
        return false;
    }

    public String getSymbolInfoJson(String filePath) {
        LogUtils.d("GetSymbolServiceHandler, getSymbolInfoJson start");
        // Proceeds only when the flag is on and the path ends in "dmp"; "a.dmp" passes, while
        // "a.log" returns an empty string at once.
        if (!BuglyConfig.sIsGetSymbol || !filePath.endsWith("dmp")) {
            return "";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return "";
        }
        String result = null;
        try {
            // When not bound, result stays null, so this call takes the same path below as a call
            // that failed.
            if (isBind()) {
                //execute aidl
                result = mGetSymbolInterface.getSymbolInfoJson(filePath);
                //delay unbind
                sendStopService();
            }
        } catch (Exception e) {
            LogUtils.e("GetSymbolServiceHandler, getSymbolInfoJson err:" + e);
        }
        //if crashed in time, disable symbol
        if (result == null) {
            BuglyConfig.sIsGetSymbol = false;
            BuglyConfig.sSymbolCrashVersion = 104;
            SPUtil.getInstance().saveAsync();
        }
        // Callers receive a fixed marker string instead of null.
        return result == null ? "Get symbol crashed" : result;
    }


    /**
     * Synchronized with unBindService. mConnection is only cleared by a successful unbind, so
     * repeated calls while it is set return without binding twice.
     */
    public synchronized void bindService(final Context context) {
        LogUtils.d("GetSymbolServiceHandler, bindService");
        try {
            if (mConnection != null) {
                return;
            }
            if (!mIsBind) {
                mConnection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        LogUtils.d("GetSymbolServiceHandler, onServiceConnected");
                        mGetSymbolInterface = GetSymbolInterface.Stub.asInterface(service);
                        mIsBind = true;
                        // When sIsUploadFailed is set, the upload of crash logs is started again
                        // as soon as the service connects.
                        if (BuglyConfig.sIsUploadFailed) {
                            CrashUploadMgr.getInstance().uploadCrashLog(context);
                        }
                        //delay unbind
                        sendStopService();
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        LogUtils.d("GetSymbolServiceHandler, onServiceDisconnected");
                        // mConnection stays set here, so later bindService calls return early
                        // until unBindService clears it.
                        mIsBind = false;
                        BuglyConfig.sIsGetSymbol = false;
                    }
                };
                context.bindService(new Intent(context, BuglyHandlerService.class), mConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (Exception e) {
            // Any failure while binding also turns symbol lookups off.
            BuglyConfig.sIsGetSymbol = false;
            LogUtils.e("GetSymbolServiceHandler, bindService err:" + e);
        }
    }

    // 重新计时，超时后解绑服务
    private void sendStopService() {
        // Removing the pending message first keeps only one unbind queued, so each call restarts
        // the full 60-second count.
        mHandler.removeMessages(UN_BIND_SERVICE);
        Message message = new Message();
        message.what = UN_BIND_SERVICE;
        mHandler.sendMessageDelayed(message, UN_BIND_SERVICE_TIME);
    }

    public synchronized void unBindService(Context context) {
        try {
            LogUtils.d("GetSymbolServiceHandler, unBindService start");
            // The pid is read through the still-held interface after unbinding, and only a
            // positive pid is killed; clearing mConnection afterwards lets bindService bind again.
            if (mIsBind) {
                context.unbindService(mConnection);
                int pid = mGetSymbolInterface.getPid();
                if (pid > 0) {
                    android.os.Process.killProcess(pid);
                }
                mConnection = null;
                mIsBind = false;
            }
        } catch (Exception e) {
            LogUtils.e("GetSymbolServiceHandler, unBindService err:" + e);
        }
    }
}
