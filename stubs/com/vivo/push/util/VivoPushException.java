/*
 * Stand-in for vivo push's exception (the vendor SDK can't be had).
 */
package com.vivo.push.util;

public class VivoPushException extends Exception {

    public VivoPushException(String message) {
        super(message);
    }
}
