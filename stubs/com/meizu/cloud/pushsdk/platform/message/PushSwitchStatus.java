/*
 * Stand-in for Meizu push's PushSwitchStatus result (the vendor SDK can't be had).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
}
