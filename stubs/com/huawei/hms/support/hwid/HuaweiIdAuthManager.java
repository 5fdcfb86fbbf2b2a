/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthManager (HMS Core is not on this host). It signs no
 * one in by itself: the sign-in intent names HMS Core's sign-in screen, and the account is only
 * what that screen's result intent carries (its extras). An empty result is a failed sign-in.
 */
package com.huawei.hms.support.hwid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;

public class HuaweiIdAuthManager {
    public static final String ACTION_SIGN_IN = "com.huawei.hms.support.hwid.SIGN_IN";

    public static HuaweiIdAuthService getService(Activity activity, HuaweiIdAuthParams authParams) {
        return new HuaweiIdAuthService() {
            @Override
            public Intent getSignInIntent() {
                return new Intent(ACTION_SIGN_IN);
            }
        };
    }

    public static Task<AuthHuaweiId> parseAuthResultFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getExtras();
        if (account == null || account.isEmpty())
            return Task.fromException(new ApiException("sign-in result carries no account"));
        return Task.fromResult(new AuthHuaweiId(account));
    }
}
