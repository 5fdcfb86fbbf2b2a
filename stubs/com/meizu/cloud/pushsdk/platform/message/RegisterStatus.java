/*
 * Stand-in for Meizu push's register result (the vendor SDK can't be had): status and push id.
 */
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private String pushId;

    public String getPushId() {
        return pushId;
    }
}
