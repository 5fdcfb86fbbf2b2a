/*
 * Serializable value object describing one scheduled notification, passed to the service inside an
 * Intent extra. Every constructor copies DYNotificationDefine.UNITY_ACTIVITY_NAME at creation
 * time, so renaming it later has no effect on messages already built. The fields are public and
 * mutable, and the manager fills them in directly after using the no-arg constructor.
 */
package com.zallarix.localnotification;

import java.io.Serializable;

public class DYNotificationMessage implements Serializable {

    public String _message, _title, _soundPath, _mainActivityName;
    /**
     * Epoch seconds when the manager builds the message.
     */
    public long _notifTime;
    public int _tag;
    public int _repeatType;
    public boolean _bUseSound;

    /**
     * A fixed UID keeps deserialization from depending on a computed value.
     */
    private static final long serialVersionUID = 5550210544600465551L;

    public DYNotificationMessage(String title, String message, long notifTime, int repeatType, boolean bUseSound, String soundPath, int tag) {
        _message = message;
        _title = title;
        _notifTime = notifTime;
        _repeatType = repeatType;
        _bUseSound = bUseSound;
        _soundPath = soundPath;
        _tag = tag;
        _mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME; //需要动态设置
    }

    public DYNotificationMessage(String title, String message, long notifTime, int tag) {
        _message = message;
        _title = title;
        _notifTime = notifTime;
        // Defaults to no repeat, no sound and an empty sound path.
        _repeatType = 0;
        _bUseSound = false;
        _soundPath = "";
        _tag = tag;
        _mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME; //需要动态设置
    }

    public DYNotificationMessage() {
        _mainActivityName = DYNotificationDefine.UNITY_ACTIVITY_NAME; //需要动态设置
    }

}
