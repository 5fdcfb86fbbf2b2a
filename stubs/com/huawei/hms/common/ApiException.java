/*
 * Stand-in for HMS Core's ApiException (the vendor SDK can't be had): an HMS call that failed.
 */
package com.huawei.hms.common;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
