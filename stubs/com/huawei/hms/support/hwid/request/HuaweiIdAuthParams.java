/*
 * Stand-in for HMS Account Kit's HuaweiIdAuthParams (not served): the sign-in request, here only
 * the games default.
 */
package com.huawei.hms.support.hwid.request;

public class HuaweiIdAuthParams {
    public static final HuaweiIdAuthParams DEFAULT_AUTH_REQUEST_PARAM_GAME = new HuaweiIdAuthParams();
}
