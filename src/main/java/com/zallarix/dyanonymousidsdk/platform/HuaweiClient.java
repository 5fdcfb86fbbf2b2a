/*
 * Reads the Huawei OAID in one of two ways. On Android 7.0 and later it first checks a global
 * system setting; otherwise it binds the identifier service shipped in one of several Huawei
 * packages. isSupported must run before getDyAID, because it records which package hosts the
 * service and getDyAID aims the bind intent at that package. The caller's callback goes to
 * DyAIDServiceConnection together with a remote call that reads the ID.
 */
package com.zallarix.dyanonymousidsdk.platform;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.DyAIDRom;
import com.zallarix.dyanonymousidsdk.DyAIDServiceConnection;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;
import com.uodis.opendevice.aidl.OpenDeviceIdentifierService;

public class HuaweiClient extends IDyAID {


    private final Context context;
    /**
     * Set only by isSupported, to the first installed candidate; stays null when none is found.
     */
    private String packageName;


    public HuaweiClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        if (!DyAIDRom.isHuawei()) {
            DyAIDLog.v("This is not Huawei client.");
            return false;
        }

        PackageManager pm = this.context.getPackageManager();
        boolean support = false;
        // Candidates are checked in this fixed order, so a device that has several of these
        // packages uses the first one.
        if (isInstalled(pm, "com.huawei.hwid")) {
            packageName = "com.huawei.hwid";
            support = true;
        } else if (isInstalled(pm, "com.huawei.hwid.tv")) {
            packageName = "com.huawei.hwid.tv";
            support = true;
        } else if (isInstalled(pm, "com.huawei.hms")) {
            packageName = "com.huawei.hms";
            support = true;
        }
        return support;

    }

    // getPackageInfo throws when the package is missing, so each candidate is checked on its own
    private static boolean isInstalled(PackageManager pm, String name) {
        try {
            return pm.getPackageInfo(name, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            // With logging on, every missing candidate prints a stack trace, so a normal miss can
            // look like an error.
            DyAIDLog.e(e);
            return false;
        }
    }

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Huawei IDyAIDCallBack is null.");
            return;
        }
        if (context == null) {
            callBack.onFailed(new Exception("Context is null."));
            return;
        }
        // A non-empty value in this setting answers at once and skips the service bind; an empty
        // or missing value falls through to the bind.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String oaid = Settings.Global.getString(this.context.getContentResolver(), "pps_oaid");
            if (!TextUtils.isEmpty(oaid)) {
                callBack.onSuccess(oaid);
                return;
            }
        }

        Intent intent = new Intent("com.uodis.opendevice.OPENIDS_SERVICE");
        intent.setPackage(packageName);
        DyAIDServiceConnection.bindSystemService(this.context, intent, callBack, new DyAIDServiceConnection.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder binder) throws Exception {
                OpenDeviceIdentifierService identifierService = OpenDeviceIdentifierService.Stub.asInterface(binder);
                if (identifierService == null) {
                    throw new Exception("Huawei IPC Service is not exists.");
                }
                if (identifierService.isOaidTrackLimited()) {
                    throw new Exception("Huawei IPC Service is disabled.");
                }
                return identifierService.getOaid();
            }

        });
    }

    @Override
    protected String getName() {
        return "Huawei";
    }
}
