/*
 * Reads the Samsung OAID by binding the device ID service by its explicit class name, after
 * checking that the device is Samsung and the service package is installed. The remote call turns
 * the binder into the service interface and returns its OAID; a binder that cannot be converted
 * becomes an exception instead.
 */
package com.zallarix.dyanonymousidsdk.platform;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.DyAIDRom;
import com.zallarix.dyanonymousidsdk.DyAIDServiceConnection;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;
import com.samsung.android.deviceidservice.IDeviceIdService;

/**
 * 获取三星手机的匿名ID
 */
public class SamsungClient extends IDyAID {

    private final Context context;


    public SamsungClient(Context context) {
        this.context = context;
    }


    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        if (!DyAIDRom.isSamsung()) {
            DyAIDLog.v("This is not Samsung client.");
            return false;
        }
        try {
            // A missing package makes getPackageInfo throw; the catch returns false, so the chain
            // tries the next client.
            return context.getPackageManager().
                    getPackageInfo("com.samsung.android.deviceidservice", 0) != null;
        } catch (Exception e) {
            DyAIDLog.e(e);
        }
        return false;
    }

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Samsung IDyAIDCallBack is null.");
            return;
        }
        if (context == null) {
            callBack.onFailed(new Exception("Context is null."));
            return;
        }
        // The intent has no action; the package and class name alone select the service.
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.deviceidservice",
                "com.samsung.android.deviceidservice.DeviceIdService");

        DyAIDServiceConnection.bindSystemService(context, intent, callBack, new DyAIDServiceConnection.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder binder) throws Exception {
                IDeviceIdService deviceIdService = IDeviceIdService.Stub.asInterface(binder);
                // Reported by throwing rather than through callBack, like the other remote
                // callers.
                if (deviceIdService == null) {
                    throw new Exception("Samsung IPC Service is not exists.");
                }
                return deviceIdService.getOAID();
            }
        });
    }

    @Override
    protected String getName() {
        return "Samsung";
    }
}
