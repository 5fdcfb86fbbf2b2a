/*
 * Reads an OPPO/OnePlus identifier by binding the HeyTap OpenID service and asking it for the
 * "OUID" value for this app. The app is identified by its package name and a SHA1 fingerprint of
 * its signing certificate. The fingerprint is computed on the first remote call and cached on the
 * instance.
 */
package com.zallarix.dyanonymousidsdk.platform;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.DyAIDRom;
import com.zallarix.dyanonymousidsdk.DyAIDServiceConnection;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;
import com.heytap.openid.IOpenID;

import java.security.MessageDigest;

public class OppoClient extends IDyAID {

    private final Context context;
    private String sign;

    public OppoClient(Context context) {
        // Stores only an application context, converting any other context first.
        if (context instanceof Application) {
            this.context = context;
        } else {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        if (!DyAIDRom.isOppo() && !DyAIDRom.isOnePlus()) {
            DyAIDLog.v("This is not Oppo/OnePlus client.");
            return false;
        }
        try {
            // getPackageInfo throws when the package is missing; the catch turns that into false,
            // so the chain moves on.
            return context.getPackageManager().getPackageInfo("com.heytap.openid", 0) != null;
        } catch (Exception e) {
            DyAIDLog.e(e);
        }
        return false;
    }

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Oppo/OnePlus IDyAIDCallBack is null.");
            return;
        }
        if (context == null) {
            callBack.onFailed(new Exception("Context is null."));
            return;
        }
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        // The explicit component sends the bind to this package's service alone.
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        DyAIDServiceConnection.bindSystemService(context, intent, callBack, new DyAIDServiceConnection.RemoteCaller() {
            @Override
            public String callRemoteInterface(IBinder binder) throws Exception {
                String pkgName = context.getPackageName();
                // Computed once per instance; getAsync builds new clients on each call, so the
                // cache lasts for a single lookup.
                if (sign == null) {
                    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                    Signature[] signs = packageInfo.signatures;
                    // Only the first signing certificate is fingerprinted.
                    Signature sign = signs[0];
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
                    byte[] digest = messageDigest.digest(sign.toByteArray());
                    StringBuilder hexString = new StringBuilder();
                    for (byte digestByte : digest) {
                        // Adding 0x100 forces three hex digits, so substring(1, 3) keeps two with
                        // any leading zero: byte 0x0A gives "10a" then "0a", and byte -1 gives
                        // 0x1FF, "1ff", then "ff". SHA1's 20 bytes become 40 lowercase hex
                        // characters.
                        hexString.append(Integer.toHexString(0x0100 + (digestByte & 0x00FF)).substring(1, 3));
                    }
                    // The local variable shadows the field, hence the qualified name.
                    OppoClient.this.sign = hexString.toString();
                }

                IOpenID openID = IOpenID.Stub.asInterface(binder);
                if (openID == null) {
                    throw new Exception("Oppo/OnePlus IPC Service is not exists.");
                }
                return openID.getSerID(pkgName, OppoClient.this.sign, "OUID");
            }
        });
    }

    @Override
    protected String getName() {
        return "Oppo/OnePlus";
    }
}
