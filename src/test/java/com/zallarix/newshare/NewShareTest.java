/*
 * Tests NewShare.Share from a started UnityPlayerActivity. When the target package is installed,
 * the started intent is checked for its component, action, type and extras; (1, 1) sends text and
 * (2, 2) sends an image. When it is not installed, an alert dialog is shown and nothing is
 * started.
 */
package com.zallarix.newshare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewShareTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    private void install(String packageName) {
        // A bare package entry, enough for the share target to count as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void textGoesToTheInstalledQqApp() {
        install("com.tencent.mobileqq");
        // Empty folder and file name: only the text is sent.
        NewShare.Share(1, 1, "hello", "", "");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq.activity.JumpActivity", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("hello", intent.getStringExtra(Intent.EXTRA_TEXT));
        // No install prompt when the app is present.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anImageGoesToTheInstalledWeiboAppThroughTheFileProvider() throws Exception {
        install("com.sina.weibo");
        // The folder and file name given to Share are resolved under the external files directory,
        // as this path mirrors.
        File image = new File(activity.getExternalFilesDir(null) + "/shots", "a.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(image)) {
            os.write(new byte[]{5, 6, 7});
        }
        NewShare.Share(2, 2, "look", "shots", "a.png");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.sina.weibo.composerinde.ComposerDispatchActivity", intent.getComponent().getClassName());
        assertEquals("image/*", intent.getType());
        // The read grant lets the receiving app open the content URI.
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.zallarix.newshare.newShareFileprovider", uri.getAuthority());
        // Reading the URI back through the resolver yields the three bytes, so the provider maps
        // it to the file written above.
        try (InputStream is = activity.getContentResolver().openInputStream(uri)) {
            assertEquals(3, is.readAllBytes().length);
        }
    }

    @Test
    public void withoutTheAppADialogAsksToInstallIt() {
        NewShare.Share(1, 1, "hello", "", "");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message is the install prompt for the text target.
        assertEquals("请先安装QQ！", shadowOf(dialog).getMessage().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
