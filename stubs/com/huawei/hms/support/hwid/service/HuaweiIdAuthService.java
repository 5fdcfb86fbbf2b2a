/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthService (not served): gives the sign-in intent.
 */
package com.huawei.hms.support.hwid.service;

import android.content.Intent;

public interface HuaweiIdAuthService {
    Intent getSignInIntent();
}
