/*
 * Tests the shared application object's image loader and its memory caches under Robolectric. Each
 * test starts from reset singletons. The first test calls onCreate, loads a PNG through the loader
 * and checks the file in its disk cache. The second shows that the bitmap, GIF and object caches
 * refuse entries until onCreate has run, and that a bitmap stored first is kept.
 */
package com.zallarix.lib.base;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zallarix.lib.LibTestSupport;
import com.zallarix.lib.gif.GifMovieInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() throws Exception {
        // Without this reset, an onCreate from an earlier test would leave the caches live, and
        // the refusals checked before onCreate in the second test would not happen.
        LibTestSupport.resetSingletons();
    }

    @Test
    public void anImageFileLoadsThroughTheSharedLoaderAndItsDiskCacheFileExists() throws Exception {
        BaseApplication.getInstance().onCreate(app);
        File photo = LibTestSupport.writeFile(new File(app.getFilesDir(), "photo.png"),
                LibTestSupport.png(40, 30, Color.RED));
        String uri = "file://" + photo.getAbsolutePath();
        // A one-slot array lets the anonymous listener hand the decoded bitmap back to the test
        // method.
        Bitmap[] loaded = new Bitmap[1];
        // as the forum's preview loads: with the loader's default options
        BaseApplication.getInstance().imageLoader.loadImage(uri, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded[0] = loadedImage;
            }
        });
        // The load completes asynchronously, so the test polls until the listener has stored a
        // result.
        LibTestSupport.waitFor(() -> loaded[0] != null);
        // 40 is the width the PNG was written with, so the default options decoded it at full
        // size.
        assertEquals(40, loaded[0].getWidth());
        File cached = BaseApplication.getInstance().getFileFromDiskCache(uri);
        assertTrue(cached.exists());
    }

    @Test
    public void theCachesHoldBitmapsGifsAndObjectsOnlyAfterOnCreate() {
        BaseApplication base = BaseApplication.getInstance();
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // Before onCreate the put reports false, and reads give null.
        assertFalse(base.putBitmap("b", bitmap));
        assertNull(base.getCachedObject("b"));

        base.onCreate(app);
        assertTrue(base.putBitmap("b", bitmap));
        assertSame(bitmap, base.getBitmap("b"));
        // an existing entry is not replaced
        assertTrue(base.putBitmap("b", Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888)));
        assertSame(bitmap, base.getBitmap("b"));
        bitmap.recycle();
        // After recycle the cache no longer returns the entry, even though it is the bitmap that
        // was stored.
        assertNull(base.getBitmap("b"));
        // the recycled bitmap dropped from the cache is not offered to a later decode for reuse
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 10;
        options.outHeight = 10;
        options.inSampleSize = 1;
        // The options ask for a 10x10 bitmap at sample size 1, the same size as the recycled one.
        MyLruMemoryCache.addInBitmapOptions(options);
        assertNull(options.inBitmap);

        GifMovieInfo gif = new GifMovieInfo((android.graphics.Movie) null, 100);
        assertTrue(base.putGifMovieInfo("g", gif));
        assertSame(gif, base.getGifMovieInfo("g"));
        assertTrue(base.putCacheObject("o", "text"));
        assertEquals("text", base.getCachedObject("o"));
        // "o" holds a String, so reading it as GIF info gives null rather than the stored object.
        assertNull(base.getGifMovieInfo("o"));
    }
}
