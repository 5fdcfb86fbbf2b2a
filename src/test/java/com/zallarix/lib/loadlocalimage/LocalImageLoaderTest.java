/*
 * Tests LocalImageLoader end to end on real PNG files. It covers a request scaled to its target
 * size, a view rebound to another file, a delayed request cancelled before it starts, and a fresh
 * loader after quit. Each ImageRef gets a listener that records its name on completion, and the
 * test waits on those names, so a name that never appears means that load never completed.
 */
package com.zallarix.lib.loadlocalimage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zallarix.lib.LibTestSupport;
import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LocalImageLoaderTest {
    private final List<String> events = new ArrayList<>();

    private ImageRef request(ImageView view, File file, int width, int height, String name) {
        // The width and height are the target size the decoded bitmap is scaled to, as the
        // 32-pixel result below shows.
        ImageRef ref = new ImageRef(view, file.getPath(), width, height);
        ref.imageLoadingListener = new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View v, Bitmap loadedImage) {
                events.add(name);
            }
        };
        return ref;
    }

    private static Bitmap shown(ImageView view) {
        // Null means nothing has been set on the view.
        return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void aLocalImageReachesItsViewAndCancelAndQuitStopTheLoads() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseApplication.getInstance().onCreate(activity.getApplication());
        File red = LibTestSupport.writeFile(new File(activity.getFilesDir(), "red.png"), LibTestSupport.png(64, 48, Color.RED));
        File blue = LibTestSupport.writeFile(new File(activity.getFilesDir(), "blue.png"), LibTestSupport.png(20, 20, Color.BLUE));
        // The loader is obtained for this activity, which the cancelRequests call below names
        // again.
        LocalImageLoader loader = LocalImageLoader.from(activity);

        ImageView view = new ImageView(activity);
        ImageRef ref = request(view, red, 32, 24, "red");
        loader.startLoadImage(ref);
        LibTestSupport.waitFor(() -> events.contains("red"));
        // The 64x48 file requested at 32x24 comes out 32 pixels wide, half its stored width.
        assertEquals(32, shown(view).getWidth());
        assertSame(shown(view), BaseApplication.getInstance().getBitmap(ref.getMemoryCacheKey()));
        // One load leaves exactly one file in the local picture cache folder.
        assertEquals(1, new File(FileManager.getLocalPicCachePath()).list().length);

        // a view bound to another file meanwhile takes only the new one
        ImageView reused = new ImageView(activity);
        loader.startLoadImage(request(reused, red, 64, 48, "old"));
        // Both requests target the same view; only "new" is awaited, and the later check confirms
        // that "old" never completed.
        loader.startLoadImage(request(reused, blue, 20, 20, "new"));
        LibTestSupport.waitFor(() -> events.contains("new"));
        assertEquals(20, shown(reused).getWidth());

        // cancelled before its delay is over: never shown
        ImageView later = new ImageView(activity);
        ImageRef delayed = request(later, blue, 10, 10, "delayed");
        delayed.delayBeforeLoading = 500;
        loader.startLoadImage(delayed);
        loader.cancelRequests(activity, true);
        // Sleeping past the 500 ms delay gives the cancelled request the time it would have needed
        // to run.
        Thread.sleep(800);
        LibTestSupport.waitFor(() -> true);
        assertNull(shown(later));
        assertTrue(!events.contains("old") && !events.contains("delayed"));

        loader.quit();
        LocalImageLoader next = LocalImageLoader.from(activity);
        // After quit, from returns a different instance, and the new one still completes loads.
        assertNotSame(loader, next);
        ImageView again = new ImageView(activity);
        next.startLoadImage(request(again, blue, 20, 20, "again"));
        LibTestSupport.waitFor(() -> events.contains("again"));
    }
}
