/*
 * Reads the OAID from a Flyme content provider on Meizu devices, after confirming that the device
 * is Meizu and that the provider can be resolved. Every outcome of the query, including a missing
 * cursor or an empty value, is reported through the callback.
 */
package com.zallarix.dyanonymousidsdk.platform;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.DyAIDRom;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;

import java.util.Objects;

public class MeizuClient extends IDyAID {

    private final Context context;


    public MeizuClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        if (context == null) {
            return false;
        }
        if (!DyAIDRom.isMeizu()) {
            DyAIDLog.v("This is not Meizu client.");
            return false;
        }
        try {
            // resolveContentProvider returns null for an unknown authority, which makes this
            // client decline so the chain moves on.
            return context.getPackageManager().resolveContentProvider("com.meizu.flyme.openidsdk", 0) != null;
        } catch (Exception e) {
            DyAIDLog.e(e);
        }
        return false;
    }

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Meizu IDyAIDCallBack is null.");
            return;
        }
        if (context == null) {
            callBack.onFailed(new Exception("Context is null."));
            return;
        }
        Uri uri = Uri.parse("content://com.meizu.flyme.openidsdk/");
        // The key is passed as a selection argument with no selection string; try-with-resources
        // closes the cursor on every path and accepts a null resource.
        try (Cursor provider = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
            // A null cursor turns into a NullPointerException here, which the catch below sends to
            // onFailed.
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
        return "Meizu";
    }
}
