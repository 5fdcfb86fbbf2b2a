/*
 * Checks NativeGallery's MediaStore writes under Robolectric. Each test first registers an
 * in-memory stream at the URI the shadow resolver will give the new row, calls insertMediaStore
 * with a file path or a byte array, then reads the last recorded insert's values and the bytes
 * that reached the stream. Type 1 lands in the images collection and type 2 in the videos
 * collection. The pending flag set at insert time is cleared by a later update on the same row.
 * MediaScanFile is checked only through the scanner shadow's saved paths.
 */
package com.zallarix.nativegallery;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NativeGalleryTest {
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    // the stream the media provider hands out for the first row inserted into the collection
    private ByteArrayOutputStream firstRow(Uri collection) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Must run before insertMediaStore, or the write has no stream to land in; for the images
        // collection the key is its content URI with "/1" appended.
        shadowOf(resolver).registerOutputStream(Uri.parse(collection + "/1"), out);
        return out;
    }

    private ContentValues lastInsert(Uri collection) {
        // Only the last insert is checked, and its URI must be the expected collection, which is
        // how the image or video choice is verified.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(collection, insert.getUri());
        return insert.getContentValues();
    }

    @Test
    public void anImageFileLandsInTheAlbumUnderDcim() throws Exception {
        // The upper-case extension is kept in the display name, day1.PNG, while the MIME type
        // still comes out as image/png.
        File image = new File(app.getFilesDir(), "shot.PNG");
        byte[] bytes = new byte[3000];
        // A non-zero last byte makes any copy that stops short of 3000 bytes fail the array
        // comparison.
        bytes[2999] = 7;
        try (FileOutputStream os = new FileOutputStream(image)) {
            os.write(bytes);
        }
        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ByteArrayOutputStream row = firstRow(images);
        assertTrue(NativeGallery.insertMediaStore(app, image.getPath(), "Trip", "day1", 1));
        ContentValues values = lastInsert(images);
        assertEquals("DCIM/Trip", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("day1.PNG", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals(1, (int) values.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        assertArrayEquals(bytes, row.toByteArray());
        // published once written
        ShadowContentResolver.UpdateStatement update = shadowOf(resolver).getUpdateStatements().get(0);
        assertEquals(Uri.parse(images + "/1"), update.getUri());
        assertEquals(0, (int) update.getContentValues().getAsInteger(MediaStore.MediaColumns.IS_PENDING));

        // The same source file with type 3 returns false instead of inserting.
        assertFalse(NativeGallery.insertMediaStore(app, image.getPath(), "Trip", "day1", 3));
        assertFalse(NativeGallery.insertMediaStore(app, new File(app.getFilesDir(), "none.png").getPath(), "Trip", "x", 1));
        assertFalse(NativeGallery.IsNeedApplyPermission());
    }

    @Test
    public void bytesLandAsAVideoWithATimeNameWhenNoneIsGiven() {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ByteArrayOutputStream row = firstRow(videos);
        byte[] bytes = {1, 2, 3};
        // Taken before the call, so the time-based name must parse to at least this value.
        long before = System.currentTimeMillis();
        // An empty album leaves the relative path as bare DCIM, and a blank name is replaced by
        // the current time in milliseconds plus .mp4.
        assertTrue(NativeGallery.insertMediaStore(app, bytes, "", " ", 2));
        ContentValues values = lastInsert(videos);
        assertEquals("DCIM", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("video/mp4", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        assertTrue(name, name.endsWith(".mp4") && Long.parseLong(name.replace(".mp4", "")) >= before);
        assertArrayEquals(bytes, row.toByteArray());

        // The cast picks the byte-array overload; null bytes return false.
        assertFalse(NativeGallery.insertMediaStore(app, (byte[]) null, "Trip", "x", 1));
    }

    @Test
    public void mediaScanFileAsksTheScannerForThePath() {
        NativeGallery.MediaScanFile(app, "/sdcard/DCIM/a.png");
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains("/sdcard/DCIM/a.png"));
    }
}
