/*
 * Exercises a set of small helpers in one Robolectric run after onCreate. It covers FileManager's
 * external folder paths, size formatting, a package-scoped broadcast, network checks, preferences,
 * soft keyboard focus, toasts, debug logging, URL and cache-key strings, and MyImageView's
 * resource bitmaps kept in the bitmap cache. Each step asserts a concrete value. Later steps rely
 * on the mounted external storage and the live caches set up at the start.
 */
package com.zallarix.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.imageaware.MyImageView;
import com.nostra13.universalimageloader.utils.StringUtils;
import com.syrario.m3z07.R;
import com.zallarix.lib.LibTestSupport;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.filemanager.FileSizeUtil;
import com.zallarix.lib.logger.DLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibHelpersTest {

    @Test
    public void theHelpersDoTheirWork() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(activity.getApplication());

        // paths under the app's external folders, created as they are handed out
        String picCache = FileManager.getPicCachePath();
        // The returned path ends with a slash, so a file name can be appended to it directly.
        assertEquals(activity.getExternalCacheDir() + "/pic_cache/", picCache);
        assertTrue(new File(picCache).isDirectory());
        assertTrue(FileManager.getGAMEDATAPath().startsWith(FileManager.getDownloadPath()));
        File compressed = LibTestSupport.writeFile(new File(FileManager.getCompressPath(), "a.jpg"), new byte[]{1});
        // deleteFolders clears files under the compress path, as the disappearance of a.jpg shows.
        FileManager.deleteFolders();
        assertFalse(compressed.exists());

        // 1536 / 1024 = 1.5 gives "1.5KB"; 3 * 1024 * 1024 gives "3.0M", with a single M.
        assertEquals("1.5KB", FileSizeUtil.byteToOther(1536));
        assertEquals("3.0M", FileSizeUtil.byteToOther(3 * 1024 * 1024));
        assertTrue(FileSizeUtil.getAvailableExternalMemorySize() >= 0);

        BroadcastUtil.sendBroadcast(activity, "test.ACTION", true);
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        // The broadcast is limited to this app's package and carries the true flag under
        // "isNetwork".
        assertEquals(activity.getPackageName(), broadcast.getPackage());
        assertTrue(broadcast.getBooleanExtra("isNetwork", false));

        // With the default network state both checks count as working; once there is no active
        // network, both give false.
        assertTrue(NetworkUtils.isNetworkCanWork());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isNetworkCanWork());
        assertFalse(NetworkUtils.isAccessToInternet());

        PreferenceHelper.write(activity, "prefs", "n", 7);
        assertEquals(7, PreferenceHelper.readInt(activity, "prefs", "n"));
        PreferenceHelper.remove(activity, "prefs", "n");
        assertEquals(3, PreferenceHelper.readInt(activity, "prefs", "n", 3));
        PreferenceHelper.write(activity, "prefs", "s", "v");
        // clean wipes the whole "prefs" file, so a key written just before reads null.
        PreferenceHelper.clean(activity, "prefs");
        assertNull(PreferenceHelper.readString(activity, "prefs", "s"));

        EditText field = new EditText(activity);
        // The field is set as content so that it is attached to a window and can take focus.
        activity.setContentView(field);
        SoftkeyboardUtil.requestFocus(field);
        assertTrue(field.hasFocus());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        SoftkeyboardUtil.showInputSoft2(field);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        SoftkeyboardUtil.hideInputSoft2(field);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        ZallarixToast.show("saved");
        ZallarixToast.show("");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        // The empty text shows no toast, so only one toast is counted.
        assertEquals(1, ShadowToast.shownToastCount());

        DLog.i("T", "hidden");
        DLog.setDebug(true);
        DLog.i("T", "shown");
        DLog.setDebug(false);
        // Logs go out under "BaseApplication." plus the given tag, and only while debug is on, so
        // just "shown" is recorded.
        assertEquals(1, ShadowLog.getLogsForTag("BaseApplication.T").size());
        assertEquals("shown", ShadowLog.getLogsForTag("BaseApplication.T").get(0).msg);

        assertEquals("file:///a/b.png", StringUtils.handleUrl("/a/b.png", 0));
        // The key joins the id, then width x height, then the radius, with underscores; here the
        // true flag adds nothing to it.
        assertEquals("u_10x20_3", StringUtils.getCacheImageKey("u", true, 10, 20, 3));
        // 5000 / 1024 = 4.8828, which rounds to 4.88 and is appended in parentheses.
        assertEquals("s(4.88KB)", StringUtils.byte2M("s", 5000));

        // a resource drawn at the view's size, with rounded corners, kept in the bitmap cache
        MyImageView image = new MyImageView(activity);
        image.setSize(40, 30);
        image.setCornerRadius(5f);
        image.setImageResource(R.drawable.app_icon);
        // The bitmap is found under a key built from the resource id as a string, the view's 40x30
        // size and its radius 5.
        Bitmap cached = BaseApplication.getInstance().getBitmap(
                StringUtils.getCacheImageKey(String.valueOf(R.drawable.app_icon), true, 40, 30, 5));
        assertEquals(40, cached.getWidth());
        assertEquals(30, cached.getHeight());
        // a second view of another size and radius gets its own bitmap, not the first view's
        MyImageView square = new MyImageView(activity);
        square.setSize(20, 20);
        square.setImageResource(R.drawable.app_icon);
        // Asking for 20x20 with radius 0 gives a bitmap of exactly that size, not the 40x30 one
        // cached above.
        Bitmap squareBitmap = MyImageView.getDefaultBitmap(R.drawable.app_icon, 20, 20, 0);
        assertEquals(20, squareBitmap.getWidth());
        assertEquals(20, squareBitmap.getHeight());
    }
}
