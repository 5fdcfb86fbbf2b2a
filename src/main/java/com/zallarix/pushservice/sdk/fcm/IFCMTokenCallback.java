/*
 * Told the FCM registration token, on the main thread (FireBaseUtils.updateToken).
 */
package com.zallarix.pushservice.sdk.fcm;

public interface IFCMTokenCallback {
    void updateToken(String token);
}
