/*
 * Reads the Vivo OAID from a system content provider, gated on a system property that signals
 * identifier support. The query's result, or any failure including an empty value, goes to the
 * callback.
 */
package com.zallarix.dyanonymousidsdk.platform;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.DyAIDRom;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;

import java.util.Objects;

/**
 * 获取Vivo手机的匿名ID
 */
public class VivoClient extends IDyAID {

    private final Context context;


    public VivoClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        // Unlike the other clients, this check does not need the context; getDyAID tests the
        // context instead.
        if (!DyAIDRom.isVivo()) {
            DyAIDLog.v("This is not Vivo client.");
            return false;
        }
        // vivo 设备获取属性 `persist.sys.identifierid.supported`，若设备返回1，则feature支持
        String supported = DyAIDRom.sysProperty("persist.sys.identifierid.supported", "0");
        return supported.equals("1");
    }

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Vivo IDyAIDCallBack is null.");
            return;
        }
        if (context == null) {
            callBack.onFailed(new Exception("Context is null."));
            return;
        }
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        try (Cursor provider = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor fails here with NullPointerException, which the catch reports through
            // onFailed; the resource declaration itself allows null.
            Objects.requireNonNull(provider).moveToFirst();
            String oaid = provider.getString(provider.getColumnIndex("value"));
            if (oaid == null || oaid.length() == 0) {
                throw new Exception("DyAID query failed: value is null or length is zero.");
            }
            DyAIDLog.v("DyAID query success: " + oaid);
            callBack.onSuccess(oaid);
        } catch (Exception e) {
            DyAIDLog.e(e);
            callBack.onFailed(e);
        }
    }

    @Override
    protected String getName() {
        return "Vivo";
    }
}
