/*
 * Base for the vendor clients: handle asks isSupported, then either passes the callback to
 * getDyAID, which ends the chain, or moves the chain to the next client.
 */
package com.zallarix.dyanonymousidsdk.platform;

import com.zallarix.dyanonymousidsdk.DyAIDLog;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;

public abstract class IDyAID {

    void handle(HandleChain chain, IDyAIDCallBack callBack) {
        if (isSupported()) {
            DyAIDLog.v("【" + getName() + "】 handle push inside.");
            getDyAID(callBack);
        } else {
            DyAIDLog.v("{" + getName() + "} handle is not supported.");
            chain.handleNext();
        }
    }


    public abstract boolean isSupported();

    public abstract void getDyAID(IDyAIDCallBack callBack);

    protected abstract String getName();
}
