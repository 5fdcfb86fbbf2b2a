/*
 * Tests the large-image browser activity and two size helpers. The first test serves a PNG from a
 * local HTTP server and passes its URL as an ImageInfo in the intent. It waits for the downloaded
 * image to replace the placeholder, then taps the image to open a menu whose first item saves the
 * file and reports the path in a toast. The second test checks Utils size reading for a JPEG with
 * a 180 degree EXIF rotation, and for a URL whose part after '#' is empty.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.sun.net.httpserver.HttpServer;
import com.zallarix.lib.LibTestSupport;
import com.zallarix.lib.showlargeimage.demo.BrowserLargeImageActivity;
import com.zallarix.lib.showlargeimage.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrowserLargeImageActivityTest {

    private static Bitmap shown(ShowImageWindowActivity activity) {
        // The view must hold a BitmapDrawable; any other drawable type would fail the cast.
        return ((BitmapDrawable) activity.moveView.getDrawable()).getBitmap();
    }

    @Test
    public void theBrowserShowsItsImageAndTheSaveItemWritesTheFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a cold start: nothing set up before the activity
        byte[] photo = LibTestSupport.png(100, 80, Color.GREEN);
        HttpServer server = LibTestSupport.serve(Collections.singletonMap("/photo.png", photo));
        try {
            ImageInfo info = new ImageInfo();
            info.url = LibTestSupport.url(server, "/photo.png");
            // An activity started without this extra shows the 96-pixel-wide placeholder from the
            // assets, as the assertion before the real start checks.
            Intent intent = new Intent(app, BrowserLargeImageActivity.class)
                    .putExtra(ShowImageWindowActivity.EXTRA_IMAGE_INFOS, new ArrayList<>(Collections.singletonList(info)));
            // without images: the placeholder from the assets
            assertEquals(96, shown(Robolectric.buildActivity(BrowserLargeImageActivity.class).setup().get()).getWidth());
            BrowserLargeImageActivity activity = Robolectric.buildActivity(BrowserLargeImageActivity.class, intent).setup().get();
            // 100 is the served PNG's width, so this waits until the download has replaced the
            // placeholder.
            LibTestSupport.waitFor(() -> shown(activity).getWidth() == 100);

            long now = SystemClock.uptimeMillis();
            activity.moveView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
            // A down and an up at the same point, 50 ms apart, make a tap, which opens the item
            // dialog.
            activity.moveView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 50, 50, 0));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = dialog.getListView();
            assertEquals(2, items.getAdapter().getCount());
            // Item 0 of the two is the one that saves the image.
            items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);

            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(toast, toast.startsWith("已成功保存到"));
            // The toast is the fixed prefix followed by the saved file's path, and cutting off the
            // prefix gives the file to open.
            File saved = new File(toast.substring("已成功保存到".length()));
            // The saved bytes equal the served PNG bytes exactly, so the file is written as
            // downloaded rather than re-encoded from the bitmap.
            assertArrayEquals(photo, Files.readAllBytes(saved.toPath()));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theImageSizeKeepsItsSidesForAHalfTurnAndAnEmptySecondUrlPartGivesNoSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getFilesDir(), "upside_down.jpg");
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        // A 180 degree turn keeps width and height as they are, so the size read back stays 100 by
        // 80.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
        exif.saveAttributes();
        ImageSize size = Utils.getImageSizeByPath(photo.getPath());
        assertEquals(100, size.getWidth());
        assertEquals(80, size.getHeight());

        // Although the name holds size300x200, the empty part after '#' makes the result null.
        assertNull(Utils.getImageSizeByUrl("http://127.0.0.1/a_size300x200.jpg#", false));
    }
}
