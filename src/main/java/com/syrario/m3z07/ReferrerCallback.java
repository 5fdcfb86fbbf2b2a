/*
 * Reports a referrer with finish and install times, or an error message.
 */
package com.syrario.m3z07;

/**
 * 推广渠道回调
 */
public interface ReferrerCallback {
    void Callback(String referrer, long finishTime, long installTime, boolean ret);
    void ExceptionCallback(String msg);
}
