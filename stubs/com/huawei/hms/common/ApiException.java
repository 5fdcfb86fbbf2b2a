/*
 * Stand-in for HMS Core's com.huawei.hms.common.ApiException (not served): the failure an HMS call
 * reports.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
