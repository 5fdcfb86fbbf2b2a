/*
 * Single entry point for broadcasts from the push service. Each of three known actions is routed
 * to its helper receiver held in a field, and any other action is ignored.
 */
package com.zallarix.pushservice.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zallarix.pushservice.sdk.misc.LogTool;

/**
 * 接收service sdk发送的广播的类.
 */
public class ApplicationSideReceiver  extends BroadcastReceiver {

    /**
     * The helpers are created with this receiver and reused for every broadcast it handles.
     */
    private PushMessageClickReceiver mPushMessageClickReceiver = new PushMessageClickReceiver();

    private PushMessageReceiver mPushMessageReceiver = new PushMessageReceiver();

    private ApplicationBindSuccessReceiver mApplicationBindSuccessReceiver = new ApplicationBindSuccessReceiver();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            LogTool.d("ApplicationSideReceiver, onReceive: " + intent.getAction());
            // A null action makes the string switch throw NullPointerException. The catch below
            // swallows that, along with any failure from a helper receiver, so the broadcast ends
            // with only a printed stack trace.
            switch (intent.getAction()) {
                case "com.zallarix.pushservice.sdk.event.ON_PUSH_MESSAGE_CLICK_CALLBACK":
                    LogTool.i("component: " + intent.getComponent());
                    mPushMessageClickReceiver.onReceive(context, intent);
                    break;
                case "com.zallarix.pushservice.sdk.event.RECEIVE_PUSH_MESSAGE":
                    mPushMessageReceiver.onReceive(context, intent);
                    break;
                case "com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS":
                    mApplicationBindSuccessReceiver.onReceive(context, intent);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
