/*
 * Stand-in for Meizu push's status result (the vendor SDK can't be had): a code and a message.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class BasicPushStatus {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
