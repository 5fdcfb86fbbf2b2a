/*
 * Drives the forum's photo features under Robolectric. A Unity activity starts the forum activity,
 * and the test then posts JSON to the page's JavaScript bridges and clicks footer and popup views.
 * It answers each picker, camera and permission intent that the forum starts for result. Pictures
 * are rows inserted into the fake MediaStore with PNG bytes written into them, and what reaches
 * the page is read back from the last JavaScript the WebView evaluated. Each test starts from
 * reset singletons, opens the forum with openForum, then uses the helpers in a user's order: open
 * the strip, tap a tile, press a menu button, answer the started intent.
 */
package com.selvetra.gameboard;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renletra.R;
import com.renletra.activity.PhotoPreviewActivity;
import com.renletra.core.MainApp;
import com.renletra.widget.HorizontalListView;
import com.renletra.widget.JSKit;
import com.renletra.widget.photoview.PhotoView;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.lib.LibTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forum's photo flows from the page. Robolectric plays the system picker and the
 * camera: the test takes the started intent and delivers its result to the forum activity. The
 * pictures are MediaStore rows of the fake media provider, with PNG bytes written into them.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumPhotoFlowsTest {
    /**
     * Address handed to the forum when it opens; the tests reach the page only by posting messages
     * straight into its bridges.
     */
    private static final String PAGE = "http://127.0.0.1:8080/forum.html";
    /**
     * Child indexes of the bottom menu's buttons for menuButton: the album button is child 1, the
     * camera button child 0.
     */
    private static final int PICK_PHOTO = 1;
    private static final int TAKE_PHOTO = 0;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    /**
     * Host activity the forum is started from, built fresh before each test.
     */
    private UnityPlayerActivity unity;
    private GBEntryActivity forum;
    private WebView web;
    // the page's <input type=file>: what its ValueCallback got, one entry per answer
    private final List<Uri[]> fileAnswers = new ArrayList<>();

    @Before
    public void startUnity() throws Exception {
        // Clearing singletons and MainApp before each test keeps an earlier test's selection out
        // of this one, so the strip's selected size starts at 0.
        LibTestSupport.resetSingletons();
        MainApp.getInstance().clear();
        // External storage is reported mounted for any storage check on the way to writing or
        // saving pictures.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    }

    /**
     * Opens the forum as the game would: the static call records a start on the Unity activity,
     * and that intent builds and sets up GBEntryActivity. A null cameraTip passes no tip; the
     * file-input tests pass one and read it back from the alert.
     */
    private void openForum(String cameraTip) {
        GBEntryActivity.OpenDYGameBoard(PAGE, null, cameraTip, null, false);
        forum = Robolectric.buildActivity(GBEntryActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
        web = forum.findViewById(R.id.webbroswer);
        // After the looper runs, the loop below drains every intent the forum started for result
        // during setup, so later started() calls see only what the test itself triggers.
        idle();
        // what the forum starts from here on
        while (started() != null) {
            // Unity's start of the forum
        }
    }

    /**
     * Runs every pending main-looper task, so posted work such as evaluated scripts and popup
     * changes is done before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Posts a payload to the named JavaScript interface as the page would, then idles so the
     * forum's reaction has run.
     */
    private void page(String bridge, String payload) {
        ((JSKit) shadowOf(web).getJavascriptInterface(bridge)).postMessage(payload);
        idle();
    }

    /**
     * The stream is closed before returning, so a later read of the row sees the whole picture.
     */
    private void write(Uri uri, byte[] bytes) throws Exception {
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(bytes);
        }
    }

    private byte[] read(Uri uri) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = resolver.openInputStream(uri)) {
            in.transferTo(bytes);
        }
        return bytes.toByteArray();
    }

    // a picture of the phone's gallery
    private Uri galleryPicture(int color) throws Exception {
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        write(uri, LibTestSupport.png(30, 20, color));
        return uri;
    }

    /**
     * Builds a multi-item picker result: the first URI starts the clip under an empty label and
     * each further one is appended, so picked(a, b, c) yields three items in that order. At least
     * one URI is needed, since uris[0] is read first.
     */
    private static Intent picked(Uri... uris) {
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        Intent result = new Intent();
        result.setClipData(clip);
        return result;
    }

    /**
     * Pops the next activity the forum started for result, or null when none is pending; each call
     * consumes one entry, so asserting null checks nothing more was started.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(forum).getNextStartedActivityForResult();
    }

    /**
     * Delivers the result as if the started activity finished, matched by its recorded intent,
     * then idles so the forum's result handling runs.
     */
    private void answer(ShadowActivity.IntentForResult request, int resultCode, Intent data) {
        shadowOf(forum).receiveResult(request.intent, resultCode, data);
        idle();
    }

    // the camera writes its picture into the MediaStore row it was given
    private Uri takePicture(ShadowActivity.IntentForResult camera) throws Exception {
        // Plays the camera: a 40 by 40 yellow PNG goes into the EXTRA_OUTPUT row the forum
        // supplied and the answer carries no data, so the forum must find the photo through that
        // row.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri row = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        write(row, LibTestSupport.png(40, 40, Color.YELLOW));
        answer(camera, Activity.RESULT_OK, null);
        return row;
    }

    private View popup(int id) {
        // Reads from the most recent popup the app showed, failing if it has already closed.
        PopupWindow latest = shadowOf(app).getLatestPopupWindow();
        assertTrue(latest.isShowing());
        return latest.getContentView().findViewById(id);
    }

    // a button of the bottom menu (photo channel menu, preview menu)
    private void menuButton(int index) {
        ((ViewGroup) popup(R.id.ll_menu_buttons)).getChildAt(index).performClick();
        // Idling after the click lets the button's action, such as starting a picker, be recorded
        // before started() reads it.
        idle();
    }

    // the system's permission screen answers the forum's request for the camera
    private void grantCamera(boolean granted) {
        // The permission request appears as a started-for-result intent; only CAMERA may be asked
        // for.
        ShadowActivity.IntentForResult screen = started();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, screen.intent.getAction());
        String[] asked = screen.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(asked));
        // Granting in the shadow app before the result arrives makes a later permission check
        // agree with the result sent.
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // The result pairs the asked names with one grant or denial per name, in the shape the
        // permission screen returns.
        Intent result = new Intent();
        result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked);
        result.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                new int[]{granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        answer(screen, Activity.RESULT_OK, result);
    }

    // what the page's replyc2web got last
    private JSONObject reply() throws Exception {
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("replyc2web('") && js.endsWith("')"));
        // The prefix replyc2web(' is 12 characters and the suffix ') is 2, so the substring is the
        // JSON argument. The replaces undo escaping in that order: the footer text it's \ fine
        // arrives as it\'s \\ fine and comes back as it's \ fine.
        return new JSONObject(js.substring(12, js.length() - 2).replace("\\'", "'").replace("\\\\", "\\"));
    }

    private HorizontalListView openStrip() {
        // disableImg false lets the footer offer photos; the photo button then opens the strip,
        // whose list has the id content.
        page("replyweb2c", "{\"disableImg\":false}");
        forum.findViewById(R.id.btn_foot_photo).performClick();
        idle();
        return forum.findViewById(R.id.content);
    }

    private static View tile(HorizontalListView strip, int position) {
        return strip.getChildAt(position);
    }

    private static void tap(HorizontalListView strip, int position) {
        // Clicks a tile through the list's item listener, passing its position as the id too.
        strip.performItemClick(tile(strip, position), position, position);
        idle();
    }

    // the footer's add tile, then the menu's album button, answered by the system picker
    private void addFromPicker(HorizontalListView strip, Uri... pictures) {
        // The add tile sits last in the strip, so the child count minus one reaches it.
        tap(strip, strip.getChildCount() - 1);
        menuButton(PICK_PHOTO);
        ShadowActivity.IntentForResult picker = started();
        // The footer's album button starts the system photo picker, while the page's file input
        // uses GET_CONTENT instead.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.intent.getAction());
        answer(picker, Activity.RESULT_OK, picked(pictures));
    }

    private static PhotoView waitForPicture(View page) throws Exception {
        // Returns the page's PhotoView once LibTestSupport.waitFor sees a drawable in it, so
        // width() can read the loaded bitmap.
        PhotoView image = page.findViewById(R.id.image);
        LibTestSupport.waitFor(() -> image.getDrawable() != null);
        return image;
    }

    private static int width(ImageView image) {
        // Tells pictures apart by decoded width: 60 and 50 for the served files, 30 for gallery
        // rows.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    private void fileInput() {
        // Plays the page's file input: the chrome client must return true to take the request, and
        // each answer to the callback is appended to fileAnswers, a null entry meaning no file.
        ValueCallback<Uri[]> callback = fileAnswers::add;
        assertTrue(shadowOf(web).getWebChromeClient().onShowFileChooser(web, callback, null));
        idle();
    }

    @Test
    public void thePageGetsPickedPicturesAndTheFootersTextWithItsPictures() throws Exception {
        openForum(null);
        // maxSelectNum 2 caps the reply: three picked pictures give two images, sent to the page
        // as base64 data URIs.
        page("photoselectweb2c", "{\"maxSelectNum\":2,\"isEditMode\":0}");
        answer(started(), Activity.RESULT_OK,
                picked(galleryPicture(Color.RED), galleryPicture(Color.BLUE), galleryPicture(Color.GREEN)));
        JSONArray images = reply().getJSONArray("images");
        assertEquals(2, images.length());
        assertTrue(images.getString(1).startsWith("data:image/gif;base64,"));

        HorizontalListView strip = openStrip();
        addFromPicker(strip, galleryPicture(Color.RED));
        ((EditText) forum.findViewById(R.id.et_foot_input)).setText("it's \\ fine");
        // The last script before sending is kept, so the wait below ends only once the send has
        // evaluated a new one.
        String picked = shadowOf(web).getLastEvaluatedJavascript();
        forum.findViewById(R.id.btn_foot_send).performClick();
        LibTestSupport.waitFor(() -> !picked.equals(shadowOf(web).getLastEvaluatedJavascript()));
        JSONObject sent = reply();
        // A quote and a backslash survive the escaping round trip through reply().
        assertEquals("it's \\ fine", sent.getString("content"));
        assertEquals(1, sent.getJSONArray("images").length());
        // the footer is empty again
        assertEquals("", ((EditText) forum.findViewById(R.id.et_foot_input)).getText().toString());
        // Sending also empties the shared selection that the strip's photo came from.
        assertEquals(0, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());
    }

    @Test
    public void thePagesFileInputGetsAPickedFileOrANewPhoto() throws Exception {
        openForum("The camera takes the photo you post");
        fileInput();
        popup(R.id.tv_choose_pick).performClick();
        ShadowActivity.IntentForResult picker = started();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("image/*", picker.intent.getType());
        Uri picture = galleryPicture(Color.RED);
        Intent result = new Intent();
        result.setData(picture);
        answer(picker, Activity.RESULT_OK, result);
        assertArrayEquals(new Uri[]{picture}, fileAnswers.get(0));

        // the camera asks first, with the game's tip
        fileInput();
        popup(R.id.tv_choose_camera).performClick();
        AlertDialog tip = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("The camera takes the photo you post", shadowOf(tip).getMessage().toString());
        // Only after the tip's positive button does the permission request appear.
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        grantCamera(true);
        Uri photo = takePicture(started());
        // The callback gets the very row the camera wrote, and decoding it back gives the 40 pixel
        // wide picture.
        assertArrayEquals(new Uri[]{photo}, fileAnswers.get(1));
        byte[] written = read(photo);
        assertEquals(40, BitmapFactory.decodeByteArray(written, 0, written.length).getWidth());

        // closing the menu without a choice answers too
        fileInput();
        // Dismissing the menu with no choice still completes the third request with null, so the
        // page's input does not stay open.
        shadowOf(app).getLatestPopupWindow().dismiss();
        idle();
        assertEquals(3, fileAnswers.size());
        assertNull(fileAnswers.get(2));
    }

    @Test
    public void theFooterStripShowsPickedAndTakenPhotosWithEmoticonsBeside() throws Exception {
        openForum(null);
        HorizontalListView strip = openStrip();
        // only the add tile
        assertEquals(1, strip.getChildCount());
        // With no photos, the lone add tile shows no delete button.
        assertEquals(View.GONE, tile(strip, 0).findViewById(R.id.imageView_delete).getVisibility());

        Uri red = galleryPicture(Color.RED);
        addFromPicker(strip, red, galleryPicture(Color.BLUE));
        // Two picked photos plus the add tile.
        assertEquals(3, strip.getChildCount());

        // two photos from the camera: each is kept under its own MediaStore URI
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Position 2 is the add tile after two photos, and position 3 after the first camera
        // photo.
        tap(strip, 2);
        menuButton(TAKE_PHOTO);
        Uri first = takePicture(started());
        tap(strip, 3);
        menuButton(TAKE_PHOTO);
        Uri second = takePicture(started());
        assertEquals(5, strip.getChildCount());
        // A picked photo keeps its content URI, while a camera photo's path holds the string of
        // its own MediaStore row.
        assertEquals(Arrays.asList(red.toString(), first.toString(), second.toString()), Arrays.asList(
                MainApp.getInstance().getPhotoSelectListMgr().getSelectedList().getByPosition(0).getImageUri().toString(),
                MainApp.getInstance().getPhotoSelectListMgr().getSelectedList().getByPosition(2).getImagePath(),
                MainApp.getInstance().getPhotoSelectListMgr().getSelectedList().getByPosition(3).getImagePath()));

        // delete takes the first photo off the strip
        tile(strip, 0).findViewById(R.id.imageView_delete).performClick();
        idle();
        // Deleting position 0 leaves three photos and the add tile.
        assertEquals(4, strip.getChildCount());
        assertEquals(3, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());

        // emoticons from assets/emotion.zip go into the input
        forum.findViewById(R.id.btn_foot_emo).performClick();
        idle();
        GridView emoticons = forum.findViewById(R.id.gv_foot_emo);
        assertEquals(View.VISIBLE, emoticons.getVisibility());
        // Opening the emoticon grid hides the strip's container.
        assertEquals(View.GONE, ((View) strip.getParent()).getVisibility());
        // Four emoticons come from the zip; the first draws its icon 32 pixels wide above its
        // text.
        assertEquals(4, emoticons.getAdapter().getCount());
        TextView smile = (TextView) emoticons.getAdapter().getView(0, null, emoticons);
        assertEquals(32, smile.getCompoundDrawables()[1].getIntrinsicWidth());
        emoticons.performItemClick(smile, 0, 0);
        // Clicking it inserts its code into the footer input.
        assertEquals("[smile]", ((EditText) forum.findViewById(R.id.et_foot_input)).getText().toString());
    }

    @Test
    public void thePreviewShowsThePagesPicturesAndSavesOneAndShowsTheFootersPhotos() throws Exception {
        openForum(null);
        byte[] a = LibTestSupport.png(60, 40, Color.RED);
        byte[] b = LibTestSupport.png(50, 40, Color.BLUE);
        Map<String, byte[]> files = new HashMap<>();
        files.put("/a.png", a);
        files.put("/b.png", b);
        // Serves the two PNGs by path from a local HttpServer, stopped in the finally block.
        HttpServer server = LibTestSupport.serve(files);
        try {
            // The page asks for a preview of both URLs from index 0, given as a string; the test
            // builds PhotoPreviewActivity from the intent the forum started.
            page("switchphotopreviewweb2c", "{\"images\":[\"" + LibTestSupport.url(server, "/a.png") + "\",\""
                    + LibTestSupport.url(server, "/b.png") + "\"],\"index\":\"0\"}");
            PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                    shadowOf(forum).getNextStartedActivity()).setup().get();
            ViewPager pager = preview.findViewById(R.id.pager);
            // The shown page's view carries the tag current_page; width 60 means the first file
            // loaded.
            assertEquals(60, width(waitForPicture(pager.findViewWithTag("current_page"))));

            // swipe to the second picture
            pager.setCurrentItem(1);
            idle();
            // The position label is one-based: item 1 reads 2.
            assertEquals("2", ((TextView) preview.findViewById(R.id.position)).getText().toString());
            PhotoView image = waitForPicture(pager.findViewWithTag("current_page"));
            assertEquals(50, width(image));
            // a double tap zooms in
            long now = SystemClock.uptimeMillis();
            // Two down and up pairs 100 ms apart, each held 50 ms, make a double tap at (10, 10);
            // a second of looper time lets the zoom finish before its scale is compared.
            for (int tap = 0; tap < 2; tap++) {
                image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * tap, MotionEvent.ACTION_DOWN, 10, 10, 0));
                image.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * tap + 50, MotionEvent.ACTION_UP, 10, 10, 0));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(image.getMediumScale(), image.getScale(), 0.01f);
            // The taps zoom rather than close the preview.
            assertFalse(preview.isFinishing());

            // long press: save to the gallery
            now = SystemClock.uptimeMillis();
            // A down with no up, then a second of looper time, lets the long-press timeout pass
            // and opens the save menu.
            image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            menuButton(0);
            assertEquals("Picture saved", ShadowToast.getTextOfLatestToast());
            try (Cursor saved = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.RELATIVE_PATH}, null, null, null)) {
                // The newest MediaStore row is the saved picture: it lies under Pictures and holds
                // exactly the bytes of b, the picture on screen.
                assertTrue(saved.moveToLast());
                assertTrue(saved.getString(1).startsWith(Environment.DIRECTORY_PICTURES));
                assertArrayEquals(b, read(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getString(0))));
            }
        } finally {
            server.stop(0);
        }

        // a photo of the footer's strip opens the preview of the selection
        HorizontalListView strip = openStrip();
        addFromPicker(strip, galleryPicture(Color.RED), galleryPicture(Color.GREEN));
        tap(strip, 1);
        Intent selection = shadowOf(forum).getNextStartedActivity();
        // A strip photo opens the selection preview with type 2, its current item the tapped
        // position 1, and width 30 from a gallery row.
        assertEquals(2, selection.getIntExtra("type", 0));
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, selection).setup().get();
        ViewPager pager = preview.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(30, width(waitForPicture(pager.findViewWithTag("current_page"))));
    }

    @Test
    public void cancelledPickersAndDeniedCameraLeaveThePageAndStripAsTheyWere() throws Exception {
        openForum("The camera takes the photo you post");
        page("photoselectweb2c", "{\"maxSelectNum\":2,\"isEditMode\":0}");
        // A cancelled picker sends nothing to the page, so no script was evaluated at all.
        answer(started(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        fileInput();
        popup(R.id.tv_choose_pick).performClick();
        // Each cancelled or refused file input below still answers its callback with null, three
        // in all.
        answer(started(), Activity.RESULT_CANCELED, null);
        // the tip declined: no permission asked
        fileInput();
        popup(R.id.tv_choose_camera).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Declining the tip ends the flow before any permission request.
        assertNull(started());
        // the permission denied
        fileInput();
        popup(R.id.tv_choose_camera).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        grantCamera(false);
        // A denied permission ends the flow without starting the camera.
        assertNull(started());
        assertEquals(Arrays.asList(null, null, null), fileAnswers);

        HorizontalListView strip = openStrip();
        // With the strip empty, position 0 is the add tile.
        tap(strip, 0);
        menuButton(PICK_PHOTO);
        answer(started(), Activity.RESULT_CANCELED, null);
        tap(strip, 0);
        menuButton(TAKE_PHOTO);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        grantCamera(false);
        assertNull(started());
        // a photo not taken leaves no empty row in the gallery
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap(strip, 0);
        menuButton(TAKE_PHOTO);
        ShadowActivity.IntentForResult camera = started();
        answer(camera, Activity.RESULT_CANCELED, null);
        // The row handed to the camera is gone after the cancel, and neither the strip nor the
        // selection changed.
        try (Cursor row = resolver.query(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class), null, null, null, null)) {
            assertEquals(0, row.getCount());
        }
        assertEquals(1, strip.getChildCount());
        assertEquals(0, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());
    }

    @Test
    public void theStripTakesNinePhotosAndThenHasNoAddTile() throws Exception {
        openForum(null);
        HorizontalListView strip = openStrip();
        // Ten pictures are offered at once; the strip shows nine tiles, the last with a delete
        // button, so no add tile is shown.
        Uri[] ten = new Uri[10];
        for (int i = 0; i < ten.length; i++) {
            ten[i] = galleryPicture(Color.rgb(20 * i, 0, 0));
        }
        addFromPicker(strip, ten);
        assertEquals(9, strip.getChildCount());
        assertEquals(View.VISIBLE, tile(strip, 8).findViewById(R.id.imageView_delete).getVisibility());

        // Deleting the ninth photo keeps nine tiles: eight photos and the add tile again, whose
        // delete button is hidden.
        tile(strip, 8).findViewById(R.id.imageView_delete).performClick();
        idle();
        assertEquals(9, strip.getChildCount());
        assertEquals(View.GONE, tile(strip, 8).findViewById(R.id.imageView_delete).getVisibility());
    }
}
