/*
 * Stand-in for Meizu push's SubTagsStatus result (the vendor SDK can't be had).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubTagsStatus extends BasicPushStatus {
}
