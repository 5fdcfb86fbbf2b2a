/*
 * Starts PubUnityPlayerActivity and sends one touch at the centre of its UnityPlayer view after
 * queueing command 18 through MyTools. It checks that the flag set by the command is cleared by
 * that touch, which still reaches the view. It then checks that destroying the activity clears
 * UnityPlayer.currentActivity.
 */
package com.zallarix.pub;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.zallarix.safemodule.MyTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PubUnityPlayerActivityTest {
    @Test
    public void startsAndPassesTouchesThroughTheSafetyModuleToUnity() {
        ActivityController<PubUnityPlayerActivity> controller =
                Robolectric.buildActivity(PubUnityPlayerActivity.class).setup();
        PubUnityPlayerActivity activity = controller.get();
        assertSame(activity, UnityPlayer.currentActivity);

        ViewGroup content = activity.findViewById(android.R.id.content);
        UnityPlayer player = (UnityPlayer) content.getChildAt(0);
        List<Integer> reached = new ArrayList<>();
        // Records each action that reaches the view's listener.
        player.setOnTouchListener((v, e) -> reached.add(e.getActionMasked()));

        // Lets layout finish so the location and size below are real.
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        player.getLocationInWindow(at);
        // Centre of the view in window coordinates, so the dispatched touch lands on it.
        float x = at[0] + player.getWidth() / 2f, y = at[1] + player.getHeight() / 2f;
        assertEquals(0, MyTools.CmdCall(18, "check"));
        assertTrue(MyTools.isCheckMotionEvent);
        long now = SystemClock.uptimeMillis();
        assertTrue(activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0)));
        // the deferred command went to native code with this touch
        assertFalse(MyTools.isCheckMotionEvent);
        // Calling ExcuteMotionEventCmd directly returns 0 and does not pass the event on to the
        // view, so only the down touch is counted.
        assertEquals(0, MyTools.ExcuteMotionEventCmd(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0)));
        assertEquals(1, reached.size());

        controller.pause().stop().destroy();
        assertNull(UnityPlayer.currentActivity);
    }
}
