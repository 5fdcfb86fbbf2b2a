/*
 * Exposes a binder through which a client gets the symbols of a native dump's frames as JSON and
 * learns the pid of this service's process.
 */
package com.zallarix.crashsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.zallarix.crashsdk.GetSymbolInterface;
import com.zallarix.crashsdk.utils.ThreadsInfoAnalysisUtil;
import com.zallarix.dycrashcatcher.DyCrashReport;

/**
 *
 *  服务端解析符号表服务
 *
 */
public class BuglyHandlerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new GetSymbolInterface.Stub() {
            @Override
            public String getSymbolInfoJson(String dmpPath) throws RemoteException {
                // Asks the service to stop once a query arrives; Android keeps a
                // started-and-stopped service alive while clients remain bound.
                stopSelf();
                return ThreadsInfoAnalysisUtil.getSymbolInfoJson(DyCrashReport.GetThreadsInfo(dmpPath));
            }
            @Override
            public int getPid() {
                return android.os.Process.myPid();
            }
        };
    }
}
