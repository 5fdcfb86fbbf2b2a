/*
 * Passes every touch event to MyTools.ExcuteMotionEventCmd before Unity handles it, logging a
 * warning when the result is -1 or -2.
 */
package com.zallarix.pub;

import android.util.Log;
import android.view.MotionEvent;

import com.zallarix.safemodule.MyTools;
import com.unity3d.player.UnityPlayerActivity;

public class PubUnityPlayerActivity extends UnityPlayerActivity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int re = MyTools.ExcuteMotionEventCmd(ev);
        if (re == -1 || re == -2)
            Log.w("SUPPORTMGR_MotionEvent", "ret: " + re);
        // The result never blocks the event; dispatch always continues normally.
        return super.dispatchTouchEvent(ev);
    }
}
