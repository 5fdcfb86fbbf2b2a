/*
 * What the push service tells an application once it is bound: the device id the push server
 * issued (with a channel suffix added on the application side). Travels as a Serializable extra.
 */
package com.zallarix.pushservice.sdk.shared.data;

import java.io.Serializable;

public class BoundApplicationInfo implements Serializable {
    public String deviceId;
}
