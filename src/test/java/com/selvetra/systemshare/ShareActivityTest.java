/*
 * Checks the system share flow: the static ShareLink and SharePhoto calls start ShareActivity from
 * a Unity activity, and ShareActivity opens the system chooser for a result. The chooser wraps the
 * real send intent, which the test unwraps and inspects. When the result comes back, the outcome
 * is reported as a single log line under the "Unity" tag, naming the receiver and its method. A
 * recreated ShareActivity must report without opening a second chooser. Photos are saved through
 * the content resolver first and shared by the saved row's URI.
 */
package com.selvetra.systemshare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.ByteArrayOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * The activity the static share calls start ShareActivity from; started() reads the share
     * intent off it.
     */
    private Activity main;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    // the ShareActivity that ShareLink / SharePhoto started, created from the intent they sent
    private ActivityController<ShareActivity> started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ShareActivity.class, intent).setup();
    }

    /**
     * Checks that the activity opened the chooser and returns the send intent carried in its
     * EXTRA_INTENT.
     */
    private static Intent sent(ShadowActivity.IntentForResult chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        return chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Expects exactly one message under the "Unity" tag, so a second report from a test would fail
     * here.
     */
    private static String unity() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    @Test
    public void shareLinkOpensTheChooserAndReportsTheReturn() {
        // Starts ShareActivity from main; started() builds it and lets it open the chooser.
        ShareActivity.ShareLink(main, "Title", "https://example.com/x");
        ActivityController<ShareActivity> controller = started();
        ShareActivity share = controller.get();
        ShadowActivity.IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
        Intent send = sent(chooser);
        assertEquals("text/plain", send.getType());
        assertEquals("https://example.com/x", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Title", send.getStringExtra(Intent.EXTRA_TITLE));

        // back from the chooser in the same instance
        shadowOf(share).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        // RESULT_CANCELED from the chooser is reported as "User Canceled", and the share activity
        // finishes.
        assertEquals("NativeShareCallbackAndroid.OnNativeShare: User Canceled", unity());
        assertTrue(share.isFinishing());
    }

    @Test
    public void aRecreatedShareActivityReportsSuccessWithoutSharingAgain() {
        ShareActivity.ShareLink(main, "Title", "https://example.com/x");
        ActivityController<ShareActivity> controller = started();
        shadowOf(controller.get()).getNextStartedActivityForResult();
        // recreate brings up a new instance from the same controller, as after a configuration
        // change while the chooser is open.
        ShareActivity recreated = controller.recreate().get();
        // no second chooser (what is left is the start of the share activity itself)
        ShadowActivity.IntentForResult next = shadowOf(recreated).getNextStartedActivityForResult();
        assertTrue(next == null || !Intent.ACTION_CHOOSER.equals(next.intent.getAction()));
        // The result reaches the recreated instance; it is reported with nothing after the colon,
        // unlike the cancel in the first test.
        shadowOf(recreated).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals("NativeShareCallbackAndroid.OnNativeShare: ", unity());
    }

    @Test
    public void sharePhotoSavesThePngAndSharesItsUri() {
        // These two values make the device look like the one the orientation assertion at the end
        // expects.
        ShadowBuild.setManufacturer("Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The row URI the saved image is expected to get; writes to it are captured in saved.
        Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(main.getContentResolver()).registerOutputStream(row, saved);

        // The photo goes in as base64 PNG text; "pic1" is passed as its last argument.
        ShareActivity.SharePhoto(main, "Pic", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT), "pic1");
        ShareActivity share = started().get();
        ShadowActivity.IntentForResult chooser = shadowOf(share).getNextStartedActivityForResult();
        Intent send = sent(chooser);
        assertEquals("Pic", chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("image/png", send.getType());
        assertEquals(row, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty stream shows the decoded PNG was written to the row before it was shared.
        assertTrue(saved.size() > 0);
        // MIUI 11 and later
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, share.getRequestedOrientation());
    }
}
