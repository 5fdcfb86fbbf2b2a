/*
 * Tests the local notification service by sending it the start intents the manager would send.
 * Each intent carries a startType code and, for adds, a DYNotificationMessage. Messages are saved
 * in the "DY_pref_name" preferences along with a tag index. A check on the service's timer thread
 * posts due entries, removes one-shots and moves repeating entries forward. The test waits on the
 * preference or notification state, then on the service's lock, before asserting. The codes used
 * are 1 refresh, 2 add, 3 poll, 4 remove one, 5 clear all, 6 background and 7 foreground.
 */
package com.zallarix.localnotification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DYNotificationServiceTest {
    private Application app;
    private NotificationManager nm;
    private SharedPreferences prefs;
    private ServiceController<DYNotificationService> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = app.getSharedPreferences("DY_pref_name", Context.MODE_PRIVATE);
        // Unity's activity, as Init stores it (on API 26+ Init turns the manager's service calls off)
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        DYNotificationManager.Init();
        controller = Robolectric.buildService(DYNotificationService.class).create();
    }

    // the intents DYNotificationManager would send
    private void start(int startType, DYNotificationMessage msg) {
        Intent intent = new Intent(app, DYNotificationService.class).putExtra("startType", startType);
        if (msg != null)
            intent.putExtra("UnityPlayerActivity", msg);
        // Flags 0 and start id 1; every call goes through the one controller built in setUp, so
        // all commands in a test reach the same service.
        controller.withIntent(intent).startCommand(0, 1);
    }

    private void add(int tag, int repeatType, long notifTime) {
        DYNotificationMessage msg = new DYNotificationMessage();
        // _notifTime is in seconds since the epoch, the unit that now() returns and the saved
        // times use.
        msg._tag = tag;
        msg._title = "title " + tag;
        msg._message = "text " + tag;
        msg._notifTime = notifTime;
        msg._repeatType = repeatType;
        msg._bUseSound = false;
        msg._soundPath = "";
        start(2, msg);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // the service's timer thread runs the check; wait for its effect, then for the check to end
    private void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                fail("the service's check did not run");
            Thread.sleep(20);
        }
        // Entering the service's monitor blocks while the check holds it, so after this empty
        // block the check has finished and its writes are visible to this thread.
        synchronized (controller.get()) {
        }
    }

    private long savedTime(int tag) {
        // Times are stored as strings, and a missing entry reads as 0.
        return Long.parseLong(prefs.getString("notify_time_" + tag, "0"));
    }

    @Test
    public void postsDueNotificationsKeepsTagsAndOpensUnityOnTap() throws Exception {
        // 30 s past due counts as posted here, unlike the 400 s case in the next test.
        long due = now() - 30;
        add(11, 0, due);
        add(12, 3, due);

        start(6, null); // the game went to the background: the check runs at once
        // Both entries are due and the game is in the background, so both are posted, each with
        // its tag as the notification id.
        await(() -> shadowOf(nm).size() == 2);

        Notification once = shadowOf(nm).getNotification(11);
        Notification daily = shadowOf(nm).getNotification(12);
        assertEquals("title 11", once.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("text 11", once.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("title 12", daily.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getPackageName(), daily.getChannelId());
        assertNotNull(nm.getNotificationChannel(app.getPackageName()));
        // the one-shot is gone from the saved tags, the daily one moved a day on
        assertEquals("12", DYNotificationManager.loadAllSavedTags());
        assertNull(prefs.getString("notify_msg_11", null));
        // This is only a lower bound; the next test shows the new time is counted from when the
        // check ran.
        assertTrue(savedTime(12) >= due + 86400);

        // a tap opens the Unity activity
        once.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(DYNotificationDefine.UNITY_ACTIVITY_NAME, opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("FromDYNotificationService", false));

        // remove one, then clear all
        controller.withIntent(new Intent(app, DYNotificationService.class)
                .putExtra("startType", 4).putExtra("removeTag", 12)).startCommand(0, 2);
        assertNull(shadowOf(nm).getNotification(12));
        assertNull(prefs.getString("notify_msg_12", null));
        // Tag 11 was already dropped as a one-shot, so removing 12 leaves the index empty.
        assertEquals("", DYNotificationManager.loadAllSavedTags());
        add(13, 0, now() + 600);
        add(14, 1, now() + 600);
        start(5, null);
        // Clearing removes entries that are not yet due, the one-shot and the repeating one alike.
        assertEquals("", DYNotificationManager.loadAllSavedTags());
        assertNull(prefs.getString("notify_msg_14", null));
        // the list is empty too: a refresh would otherwise write its tags back
        start(1, null);
        assertEquals("", DYNotificationManager.loadAllSavedTags());
    }

    @Test
    public void repeatTypesMoveForwardAndForegroundPostsNothing() throws Exception {
        start(7, null); // the game is in the foreground
        long before = now();
        long due = before - 30;
        long late = before - 400;
        // steps[type] is the number of seconds each repeat type moves an entry forward; type 0 has
        // no step because a one-shot is removed instead.
        long[] steps = {0, 31536000L, 2592000L, 86400L, 3600L, 60L, 1L, 604800L, 7776000L};
        for (int type = 0; type < steps.length; type++)
            add(20 + type, type, due);
        add(40, 3, late); // more than 6 minutes late: not shown, but moved on
        // Type 9 lies past the last index of steps, beyond the highest type tested with a step.
        add(41, 9, due);         // unknown type: one-shot

        start(3, null); // poll: the check runs at once
        // the tag index is written last, after every entry was moved or removed
        await(() -> "21_22_23_24_25_26_27_28_40".equals(DYNotificationManager.loadAllSavedTags()));
        long after = now();

        // Nothing is posted while the game is in the foreground, even though several entries were
        // due.
        assertEquals(0, shadowOf(nm).size());
        for (int type = 1; type < steps.length; type++) {
            // The new time is the check's time plus the step, not the old due time plus the step;
            // for example, type 3, due at before - 30, ends between before + 86400 and after +
            // 86400.
            long moved = savedTime(20 + type) - steps[type];
            assertTrue("repeat type " + type, moved >= before && moved <= after);
        }
        assertTrue(savedTime(40) - 86400L >= before && savedTime(40) - 86400L <= after);
        // Tag 41 was dropped like tag 20, which is why neither appears in the index.
        assertFalse(prefs.contains("notify_msg_41"));
        assertEquals("21_22_23_24_25_26_27_28_40", DYNotificationManager.loadAllSavedTags());
    }

    @Test
    public void aDestroyedServiceStopsItsTimer() throws Exception {
        // Threads alive before this creation, including the timer of the service built in setUp,
        // are excluded below.
        Set<Thread> running = Thread.getAllStackTraces().keySet();
        ServiceController<DYNotificationService> service = Robolectric.buildService(DYNotificationService.class).create();
        Thread timer = null;
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!running.contains(thread) && thread.getName().startsWith("Timer"))
                timer = thread;
        assertNotNull(timer);
        service.destroy();
        // The join is bounded so that a timer that keeps running fails the test rather than
        // hanging it.
        timer.join(5000);
        assertFalse(timer.isAlive());
    }
}
