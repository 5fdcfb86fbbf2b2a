/*
 * Stand-in for Heytap (OPPO) push's result callback (the vendor SDK can't be had).
 */
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
    void onRegister(int code, String msg);

    void onUnRegister(int code);

    void onSetPushTime(int code, String msg);

    void onGetPushStatus(int code, int status);

    void onGetNotificationStatus(int code, int status);

    void onError(int errorCode, String message);
}
