/*
 * Per-message notification options returned by the push event handler: a digested flag, an icon
 * resource, a channel and an id.
 */
package com.zallarix.pushservice.sdk;

import android.app.NotificationChannel;

public class NotificationSettings {

    /***
     * 是否已经处理过通知的显示，如果为true则该消息不会再次显示到手机通知栏
     * 一般用来实现app的免打扰功能
     */
    public boolean digested = false;

    /**
     * notification small icon resource id.
     */
    public int smallIconResId = -1;

    /**
     * notification channel.
     */
    public NotificationChannel notificationChannel = null;

    /**
     * id of this notification
     */
    public int notificationId;

    public NotificationSettings() {
        // The id is time-based and kept within int range. For example, 1,700,000,000,000 ms %
        // 2,147,483,647 gives 1,340,435,223.
        this.notificationId = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);
    }

    /**
     * This does not call this(), so digested stays false and smallIconResId stays -1 from the
     * field initializers.
     */
    public NotificationSettings(int notificationId) {
        this.notificationId = notificationId;
    }

    public NotificationSettings(boolean digested) {
        this();
        this.digested = digested;
    }

    public NotificationSettings(boolean digested, int smallIconResId) {
        this();
        this.digested = digested;
        this.smallIconResId = smallIconResId;
    }
}
