/*
 * Final fallback for the client chain: it claims every device and always reports failure, so a
 * chain that ends with it never runs past its end.
 */
package com.zallarix.dyanonymousidsdk.platform;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;

public class DefaultClient extends IDyAID {

    @Override
    public void getDyAID(IDyAIDCallBack callBack) {
        if (callBack == null) {
            DyAIDLog.e("Default IDyAIDCallBack is null.");
            return;
        }
        callBack.onFailed(new Exception("Default unsupported get dyaid."));
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    protected String getName() {
        return "Default";
    }
}
