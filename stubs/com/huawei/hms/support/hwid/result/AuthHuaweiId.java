/*
 * Stand-in for HMS Account Kit's AuthHuaweiId (not served): the signed-in account, holding what the
 * sign-in result intent carried.
 */
package com.huawei.hms.support.hwid.result;

import android.os.Bundle;

public class AuthHuaweiId {
    private final Bundle account;

    public AuthHuaweiId(Bundle account) {
        this.account = account;
    }

    public Bundle getAccount() {
        return account;
    }
}
