/*
 * Robolectric tests for OriginShareImgController's static share methods, each run against a fresh
 * Unity player activity. A successful share starts a chooser that wraps an ACTION_SEND intent
 * aimed at one named activity of the target app. The shared helper unwraps and checks that intent.
 * Files and byte arrays reach the target as content URIs from the app's FileProvider, and the
 * tests read the bytes back through the content resolver. Failing inputs and a missing target app
 * are checked by the latest toast text instead.
 */
package com.zallarix.duoyioriginshare;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OriginShareImgControllerTest {
    /**
     * Rebuilt in setUp for every test; shared, read and the share calls all use it.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // FileProvider keeps each authority's roots in a static cache, and each test has new dirs
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    // the intent inside the chooser just started, aimed at the given activity of the target app
    private Intent shared(String className) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // share. It returns null when nothing was started, which makes the getAction call below
        // fail.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries no data of its own; the real send intent sits in its EXTRA_INTENT
        // extra.
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        // The send intent must be explicit. An intent without a component fails here with a
        // NullPointerException rather than an assertion.
        assertEquals(className, intent.getComponent().getClassName());
        return intent;
    }

    private byte[] read(Uri uri) throws Exception {
        // Reading through the content resolver proves the URI resolves through the provider, not
        // just that a file exists.
        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
            return is.readAllBytes();
        }
    }

    @Test
    public void textGoesToTheChosenApp() {
        OriginShareImgController.shareTextToQQFriend(activity, "hi");
        Intent intent = shared("com.tencent.mobileqq.activity.JumpActivity");
        assertEquals("text/plain", intent.getType());
        assertEquals("hi", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anImageGoesThroughTheFileProvider() throws Exception {
        // The file must exist before the share. The missing-file case in
        // aMissingAppOrInputShowsTheToast ends in a toast instead.
        File image = new File(activity.getFilesDir(), "shot.png");
        byte[] png = {1, 2, 3};
        try (FileOutputStream os = new FileOutputStream(image)) {
            os.write(png);
        }
        OriginShareImgController.shareImageToWXFriend(activity, image.getPath());
        Uri uri = shared("com.tencent.mm.ui.tools.ShareImgUI").getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must carry the app's provider authority, not a file path.
        assertEquals("com.syrario.m3z07.fileprovider", uri.getAuthority());
        assertArrayEquals(png, read(uri));
    }

    @Test
    public void videoBytesAreWrittenToTheCacheAndShared() throws Exception {
        byte[] video = {9, 8, 7, 6};
        OriginShareImgController.shareVideoToQQZone(activity, video);
        Intent intent = shared("com.qzonex.module.maxvideo.activity.QzonePublishVideoActivity");
        assertEquals("video/mp4", intent.getType());
        // Without the read grant flag, the target app could not open the content URI it is handed.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File[] cached = activity.getExternalCacheDir().listFiles();
        // Exactly one file is in the external cache at this point, because the second share only
        // happens further down.
        assertEquals(1, cached.length);
        // The name must be "v", then one or more digits, then ".mp4". For example, v123.mp4
        // matches, but v.mp4 and video1.mp4 do not.
        assertTrue(cached[0].getName().matches("v\\d+\\.mp4"));
        // MediaStore takes no file path from an app since API 29: the file provider serves it
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syrario.m3z07.fileprovider", uri.getAuthority());
        assertArrayEquals(video, read(uri));

        // The same bytes go to a second target. Only the URI and its bytes are checked, not the
        // cache file count.
        OriginShareImgController.shareVideoToFb(activity, video);
        uri = shared("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")
                .getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.syrario.m3z07.fileprovider", uri.getAuthority());
        assertArrayEquals(video, read(uri));
    }

    @Test
    public void facebookTextIsAlsoCopiedToTheClipboard() {
        OriginShareImgController.shareTextToFaceBook(activity, "for fb");
        shared("com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias");
        ClipboardManager clip = activity.getSystemService(ClipboardManager.class);
        // The text is expected as the first item of the primary clip. The share intent is still
        // checked by the shared call above.
        assertEquals("for fb", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_to_clip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingAppOrInputShowsTheToast() {
        // The path points at a file that was never written.
        OriginShareImgController.shareImageToQQZone(activity, new File(activity.getFilesDir(), "none.png").getPath());
        assertEquals(activity.getString(R.string.share_img_not_found), ShadowToast.getTextOfLatestToast());
        // An empty string counts as having no text.
        OriginShareImgController.shareTextToSinaWeiBo(activity, "");
        assertEquals(activity.getString(R.string.share_text_is_null), ShadowToast.getTextOfLatestToast());
        // An empty byte array ends in the generic error toast, not a share.
        OriginShareImgController.shareVideoToWXFriend(activity, new byte[0]);
        assertEquals(activity.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
        // None of the three failing calls started any activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // no activity takes the share
        shadowOf(activity.getApplication()).checkActivities(true);
        OriginShareImgController.shareTextToQQFriend(activity, "hi");
        assertEquals(activity.getString(R.string.share_qq_uninstall), ShadowToast.getTextOfLatestToast());
    }
}
