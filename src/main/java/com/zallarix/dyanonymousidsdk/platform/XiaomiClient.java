/*
 * Reads the Xiaomi OAID through reflection, looking up a framework class at run time. isSupported
 * loads and instantiates that class and keeps both the class and the instance. getDyAID later
 * invokes getOAID on the kept instance, so the two methods must run in that order on the same
 * object.
 */
package com.zallarix.dyanonymousidsdk.platform;

import android.content.Context;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.DyAIDRom;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;

import java.lang.reflect.Method;

public class XiaomiClient extends IDyAID {

    private final Context context;
    private Class<?> idProviderImplClass;
    private Object idProviderImpl;


    public XiaomiClient(Context context) {
        this.context = context;
    }


    @Override
    public boolean isSupported() {
        if (!DyAIDRom.isXiaomi()) {
            DyAIDLog.v("This is not Xiaomi client.");
            return false;
        }
        try {
            idProviderImplClass = Class.forName("com.android.id.impl.IdProviderImpl");
            // Any failure leaves idProviderImpl null, and the device is declined; newInstance
            // needs an accessible no-argument constructor.
            idProviderImpl = idProviderImplClass.newInstance();
        } catch (Exception e) {
            DyAIDLog.e(e);
        }
        return idProviderImpl != null;

    }

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Xiaomi IDyAIDCallBack is null.");
            return;
        }
        if (context == null) {
            callBack.onFailed(new Exception("Context is null."));
            return;
        }
        // Covers a call to getDyAID that was not preceded by a successful isSupported.
        if (idProviderImplClass == null || idProviderImpl == null) {
            callBack.onFailed(new Exception("Xiaomi idProvider is not exists."));
            return;
        }

        try {
            Method getOAID = idProviderImplClass.getMethod("getOAID", Context.class);
            // A non-String result throws ClassCastException, which the catch reports as a failure.
            String oaid = (String) getOAID.invoke(idProviderImpl, context);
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
        return "Xiaomi";
    }
}
