/*
 * Robolectric tests for the Google Play in-app review wrapper and the Play Store helper. The
 * wrapper reports its outcome to Unity as a log line under the "Unity" tag, and lastToUnity reads
 * the newest such line. The success path replaces the wrapper's private statics, manager and
 * reviewInfo, through reflection with the review library's FakeReviewManager and the ReviewInfo it
 * yields.
 */
package com.zallarix.googleplayevaluation;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.android.play.core.review.testing.FakeReviewManager;
import com.zallarix.pub.PubUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayEvaluationTest {
    private static String lastToUnity() {
        // Idling first runs any callbacks queued on the main looper so their Unity message is
        // logged. If nothing was logged, logs.get(-1) throws.
        shadowOf(Looper.getMainLooper()).idle();
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField reaches private fields. Passing null to set works only because these
        // fields are static.
        Field field = GooglePlayEvaluationInApp.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void reviewFailsWithoutPlayStoreAndCompletesWithAReviewInfo() throws Exception {
        Activity activity = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
        GooglePlayEvaluationInApp.initEvaluationObject();
        // The test device has no Play Store, so initialisation reports -1.
        assertEquals("GoogleplayEvaluation.OnJavaCallBack: -1", lastToUnity());

        // the success path, driven by the review library's own fake
        FakeReviewManager fake = new FakeReviewManager(activity);
        setStatic("manager", fake);
        // getResult is read at once, so the fake's request task has already completed here.
        setStatic("reviewInfo", fake.requestReviewFlow().getResult());
        GooglePlayEvaluationInApp.startEvaluation();
        // With both statics set, the review flow completes and reports 1.
        assertEquals("GoogleplayEvaluation.OnJavaCallBack: 1", lastToUnity());
    }

    @Test
    public void findsAndOpensThePlayStore() {
        Activity activity = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
        GoogleplayEvaluationHelper.InitActivity(activity);
        // The check is false until a package named com.android.vending is installed on the shadow
        // package manager.
        assertFalse(GoogleplayEvaluationHelper.HasInstalledGoogleplay());
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertTrue(GoogleplayEvaluationHelper.HasInstalledGoogleplay());

        String url = "market://details?id=com.syrario.m3z07";
        // Opening returns true and starts an ACTION_VIEW intent pinned to the store package, with
        // the given URL as its data.
        assertTrue(GoogleplayEvaluationHelper.OpenUrlByGoogleplay(url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("com.android.vending", started.getPackage());
        assertEquals(url, started.getDataString());
    }
}
