/*
 * Runs the app on the host as a console program. main runs the nested Start test through
 * JUnitCore, prints each failure's stack trace and exits with 0 on success or 1 otherwise. Start
 * builds the launcher activity, sets up the safety module and issues a command. It then sends one
 * touch to the centre of the content view and prints every line logged for Unity before taking the
 * activity through pause, stop and destroy.
 */
package com.zallarix.host;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.zallarix.pub.PubUnityPlayerActivity;
import com.zallarix.safemodule.MyTools;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program on the host: Robolectric launches the launcher activity with the stand-ins,
 * the safety module is initialised, a touch is sent, and the lines Unity would receive are printed.
 */
public class HostMain {
    public static void main(String[] args) {
        // The run goes through JUnit because the Robolectric runner is what sets up the Android
        // environment. Calling run directly would have no Android classes to work with.
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Start {
        @Test
        public void run() {
            ActivityController<PubUnityPlayerActivity> controller =
                    Robolectric.buildActivity(PubUnityPlayerActivity.class).setup();
            PubUnityPlayerActivity activity = controller.get();
            System.out.println("started " + activity.getClass().getName());

            MyTools.GetInstance().SetParm(1, true);
            MyTools.InitModule(activity, "app", "key", "product", "1.2.5", "channel", "user", "device",
                    0, 0, 1, 0, 4096, 2048, 30);
            System.out.println("safety module version " + MyTools.GetVersion());

            MyTools.CmdCall(18, "");
            // The same timestamp serves as both the down time and the event time of the single
            // touch.
            long now = SystemClock.uptimeMillis();
            // Work posted by setup and the command runs before the views are looked up.
            shadowOf(Looper.getMainLooper()).idle();
            android.view.View content = activity.findViewById(android.R.id.content);
            ((android.view.ViewGroup) content).getChildAt(0).setOnTouchListener((v, e) -> {
                System.out.println("touch reached Unity's player view: " + MotionEvent.actionToString(e.getAction()));
                return true;
            });
            int[] at = new int[2];
            content.getLocationInWindow(at);
            // The touch lands at the content view's centre in window coordinates. For example, a
            // view at (0, 0) sized 1080 by 1920 is touched at (540, 960). The last argument is the
            // meta state.
            MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
                    at[0] + content.getWidth() / 2f, at[1] + content.getHeight() / 2f, 0);
            activity.dispatchTouchEvent(down);
            // The outcome of the earlier command is read after the touch from
            // MyTools.isCheckMotionEvent.
            System.out.println("touch sent, deferred command handled: " + !MyTools.isCheckMotionEvent);
            // A second idle lets work posted by the touch log its Unity lines before they are
            // printed.
            shadowOf(Looper.getMainLooper()).idle();

            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
                System.out.println("Unity <- " + item.msg);
            // Tearing down runs the activity's pause, stop and destroy callbacks, so their effects
            // are part of the run.
            controller.pause().stop().destroy();
            System.out.println("stopped");
        }
    }
}
