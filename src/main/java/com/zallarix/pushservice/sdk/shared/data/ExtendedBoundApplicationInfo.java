/*
 * BoundApplicationInfo that also records which package's push service sent it.
 */
package com.zallarix.pushservice.sdk.shared.data;

public class ExtendedBoundApplicationInfo extends BoundApplicationInfo {
    public String from;

    public ExtendedBoundApplicationInfo(BoundApplicationInfo info) {
        this.deviceId = info.deviceId;
    }
}
