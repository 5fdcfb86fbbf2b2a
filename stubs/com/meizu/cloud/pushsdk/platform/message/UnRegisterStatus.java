/*
 * Stand-in for Meizu push's UnRegisterStatus result (the vendor SDK can't be had).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
}
