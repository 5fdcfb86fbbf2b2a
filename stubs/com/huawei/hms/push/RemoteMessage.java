/*
 * Stand-in for HMS push's RemoteMessage (the vendor SDK can't be had); without HMS Core none is
 * ever delivered.
 */
package com.huawei.hms.push;

public class RemoteMessage {
}
