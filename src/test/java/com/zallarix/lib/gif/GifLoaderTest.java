/*
 * Tests loading GIFs from a file path and from a local HTTP server into a GifMovieView, with Movie
 * decoding supplied by ShadowMovie. Each load reports through the listener, which records
 * "success" or "fail" with the face code in call order. The test waits on the count of records,
 * then reloads the same id without a listener to check that it is shown at once with size 3x2 and
 * a 350 ms duration. A second test checks that isGif leaves no files open.
 */
package com.zallarix.lib.gif;

import android.app.Application;
import android.graphics.Movie;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.zallarix.lib.LibTestSupport;
import com.zallarix.lib.base.BaseApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMovie.class)
public class GifLoaderTest {
    /** A 3x2 GIF of two frames, shown 0.1 s and 0.25 s. */
    private static final byte[] GIF = {
            'G', 'I', 'F', '8', '9', 'a', 3, 0, 2, 0, (byte) 0x80, 0, 0,
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0,
            0x21, (byte) 0xF9, 4, 0, 10, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 3, 0, 2, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, (byte) 0xF9, 4, 0, 25, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 3, 0, 2, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Entries are read by index, so each load's result must be recorded before the next load
     * starts; the waits between loads keep that order.
     */
    private final List<String> results = new ArrayList<>();
    private final GifMovieDownloadListener listener = new GifMovieDownloadListener() {
        @Override
        public void onSuccess(String faceCode, String gifUrl, Movie movie) {
            results.add("success " + faceCode);
        }

        @Override
        public void onFail(String faceCode, String gifUrl) {
            results.add("fail " + faceCode);
        }
    };
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        LibTestSupport.resetSingletons();
        // The BaseApplication test shows the caches refuse entries before onCreate, so onCreate
        // runs before any load here.
        BaseApplication.getInstance().onCreate(app);
        Map<String, byte[]> files = new HashMap<>();
        files.put("/smile.gif", GIF);
        // Only /smile.gif is served; /missing.gif, used below, is not among the served files.
        server = LibTestSupport.serve(files);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** A loaded id is shown at once, from the cache: the movie the view gets. */
    private static Movie shown(GifMovieView view, View progress, String id) {
        // The URL and the listener are null, so the view can only get its movie from what the
        // earlier load of this id left in the cache.
        GifLoader.downloadGifMovie(view, progress, id, null, null);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(3, view.getMovie().width());
        assertEquals(2, view.getMovie().height());
        return view.getMovie();
    }

    @Test
    public void aGifFromAFileAndOneFromALocalServerReachTheView() throws Exception {
        GifMovieView view = new GifMovieView(app);
        View progress = new View(app);
        progress.setVisibility(View.GONE);
        String path = LibTestSupport.writeFile(new File(app.getFilesDir(), "face.gif"), GIF).getPath();
        GifLoader.downloadGifMovie(view, progress, path, path, listener);
        // Progress was set to GONE before the call, so VISIBLE shows that the loader turns it on
        // while the load runs.
        assertEquals(View.VISIBLE, progress.getVisibility());
        LibTestSupport.waitFor(() -> results.size() == 1);
        assertEquals("success " + path, results.get(0));
        // 350 is the sum of the two frame delays, 100 ms and 250 ms, that ShadowMovie adds up.
        assertEquals(350, shown(view, progress, path).duration());

        String url = LibTestSupport.url(server, "/smile.gif");
        // The face code "7#smile" is the id and differs from the URL, so the cached lookup in
        // shown uses the code, not the address.
        GifLoader.downloadGifMovie(view, progress, "7#smile", url, listener);
        LibTestSupport.waitFor(() -> results.size() == 2);
        // downloaded to the cache file that the next load looks at first
        assertArrayEquals(GIF, Files.readAllBytes(new File(GifLoader.getFilePath(url)).toPath()));
        assertEquals("success 7#smile", results.get(1));
        assertEquals(350, shown(view, progress, "7#smile").duration());

        // a file that is no GIF and a missing download fail
        String text = LibTestSupport.writeFile(new File(app.getFilesDir(), "face.txt"), "GIF? no".getBytes()).getPath();
        // The text file is passed as both id and path, so the failure comes from its bytes not
        // being a GIF.
        GifLoader.downloadGifMovie(view, progress, text, text, listener);
        LibTestSupport.waitFor(() -> results.size() == 3);
        assertEquals("fail " + text, results.get(2));

        String missing = LibTestSupport.url(server, "/missing.gif");
        GifLoader.downloadGifMovie(view, progress, "missing", missing, listener);
        LibTestSupport.waitFor(() -> results.size() == 4);
        assertEquals("fail missing", results.get(3));
        // A failed download leaves no file at the path that getFilePath gives for the URL.
        assertFalse(new File(GifLoader.getFilePath(missing)).exists());
    }

    @Test
    public void theGifCheckOnAPathLeavesNoFileOpen() throws Exception {
        String path = LibTestSupport.writeFile(new File(app.getFilesDir(), "check.gif"), GIF).getPath();
        // Counts this process's open descriptors by listing /proc/self/fd, which exists on Linux.
        int before = openFiles();
        for (int i = 0; i < 20; i++) {
            assertTrue(GifMovieView.isGif(path));
        }
        // The bound leaves room for a few descriptors opened elsewhere, while twenty leaked ones
        // would exceed it.
        assertTrue(openFiles() - before < 10);
    }

    private static int openFiles() {
        return new File("/proc/self/fd").list().length;
    }
}
