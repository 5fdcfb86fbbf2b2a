/*
 * Stand-in for Meizu push's SubAliasStatus result (the vendor SDK can't be had).
 */
package com.meizu.cloud.pushsdk.platform.message;

public class SubAliasStatus extends BasicPushStatus {
}
