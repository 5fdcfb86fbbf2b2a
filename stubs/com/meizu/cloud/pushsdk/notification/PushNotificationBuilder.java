/*
 * Stand-in for Meizu push's notification style builder (the vendor SDK can't be had).
 */
package com.meizu.cloud.pushsdk.notification;

public class PushNotificationBuilder {
}
