/*
 * Binds a vendor's identifier service for a single lookup. Once the service is connected, the
 * RemoteCaller reads the ID from its binder; the callback hears the outcome exactly once (success
 * with a non-empty ID, failure otherwise) and the service is unbound again. A refused bind, a
 * null binding or a lost connection before the answer are failures.
 */
package com.zallarix.dyanonymousidsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 绑定厂商的系统服务获取匿名ID
 */
public class DyAIDServiceConnection implements ServiceConnection {

    /**
     * 连接成功后通过binder调用厂商的远程接口，返回匿名ID
     */
    public interface RemoteCaller {
        String callRemoteInterface(IBinder binder) throws Exception;
    }

    private final Context context;
    private final IDyAIDCallBack callBack;
    private final RemoteCaller remoteCaller;
    private boolean answered;

    private DyAIDServiceConnection(Context context, IDyAIDCallBack callBack, RemoteCaller remoteCaller) {
        this.context = context;
        this.callBack = callBack;
        this.remoteCaller = remoteCaller;
    }

    public static void bindSystemService(Context context, Intent intent, IDyAIDCallBack callBack, RemoteCaller remoteCaller) {
        DyAIDServiceConnection connection = new DyAIDServiceConnection(context, callBack, remoteCaller);
        boolean bound = false;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            DyAIDLog.e(e);
        }
        if (!bound) {
            connection.answer(null, new Exception("Bind service failed."));
            connection.unbind();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        try {
            String dyaid = remoteCaller.callRemoteInterface(service);
            if (dyaid == null || dyaid.length() == 0) {
                throw new Exception("DyAID query failed: value is null or length is zero.");
            }
            DyAIDLog.v("DyAID query success: " + dyaid);
            answer(dyaid, null);
        } catch (Exception e) {
            DyAIDLog.e(e);
            answer(null, e);
        }
        unbind();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        answer(null, new Exception("Service disconnected."));
    }

    @Override
    public void onNullBinding(ComponentName name) {
        answer(null, new Exception("Service returned a null binding."));
        unbind();
    }

    private synchronized void answer(String dyaid, Exception error) {
        if (answered) {
            return;
        }
        answered = true;
        if (error == null) {
            callBack.onSuccess(dyaid);
        } else {
            callBack.onFailed(error);
        }
    }

    private void unbind() {
        try {
            context.unbindService(this);
        } catch (Exception e) {
            DyAIDLog.e(e);
        }
    }
}
