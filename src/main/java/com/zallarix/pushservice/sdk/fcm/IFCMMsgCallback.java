/*
 * Told the content of each custom FCM data message, on the main thread (FireBaseUtils.receiveMsg).
 */
package com.zallarix.pushservice.sdk.fcm;

public interface IFCMMsgCallback {
    void receiveMsg(String msg);
}
