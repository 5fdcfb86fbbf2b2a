/*
 * Robolectric tests of the photo-picking flows started by the game and by its forum web page: the
 * album list, the picture grid, the preview, permission handling and the system picker branch.
 * Each test starts from a fake media provider seeded with three pictures in two folders and a
 * freshly set-up game activity. It then walks the started activities by hand, building each one
 * from the intent its predecessor started and idling the main looper. Results reach the game
 * through the picked list, or reach the page through the last JavaScript the web view evaluated.
 */
package com.renletra.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.mgr.PermissionConfigMgr;
import com.renletra.misc.SysImagePickerHelper;
import com.renletra.obj.ImageBucket;
import com.renletra.view.ForumView;
import com.renletra.widget.JSKit;
import com.zallarix.pub.PubUnityPlayerActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
// native graphics, as on a device: a bounds-only decode gives no bitmap
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAlbumTest {
    /**
     * Collects whatever the game's pick callback receives; tests compare its contents and order
     * with the expected pictures.
     */
    private final List<String> picked = new ArrayList<>();
    private Application app;
    private PubUnityPlayerActivity game;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These singletons keep state across tests in the same JVM, so clear() resets them before
        // each test, and the in-app album path is chosen unless a test switches to the system
        // picker.
        MainApp.getInstance().clear();
        MainApp.mUseSysImagePicker = false;
        PermissionConfigMgr.getInstance().clear();
        // the device's pictures: two in "Pictures" (the newer album), one in "DCIM" before them
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY));
        // The dateAdded values set the order: p2 (300) is newest, then p1 (200), then c1 (100),
        // which is why Pictures is listed first and p2 comes first inside it.
        addPicture("DCIM", "c1.jpg", 100);
        addPicture("Pictures", "p1.jpg", 200);
        addPicture("Pictures", "p2.jpg", 300);
        // setup() drives the game through create, start and resume, so it can start other
        // activities.
        game = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
    }

    private void addPicture(String folder, String name, long dateAdded) {
        // A plain 4x4 bitmap is enough for pictures whose pixels no test checks.
        addPicture(folder, name, dateAdded, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
    }

    private void addPicture(String folder, String name, long dateAdded, Bitmap picture) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // the media provider derives the album id from the folder
        values.put(MediaStore.Images.Media.BUCKET_ID, String.valueOf(folder.hashCode()));
        Uri row = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values = new ContentValues();
        // DATE_ADDED is written in a second update on the inserted row, not with the insert
        // values.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        app.getContentResolver().update(row, values, null, null);
        // The picture is stored as a full-quality PNG; the stream closes on every path, and an I/O
        // failure fails the test instead of leaving an empty row.
        try (OutputStream out = app.getContentResolver().openOutputStream(row)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle(Duration time) {
        // Runs the main-looper tasks due within the given time; Duration.ZERO runs only what is
        // already due, such as posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /**
     * Takes the activity that from started last, checks its class, and builds that class from the
     * same intent so the extras arrive as they would in the app; if nothing was started, the null
     * intent fails the test with an exception.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(Duration.ZERO);
        return activity;
    }

    /**
     * Matches rows by the displayed album name; only rows laid out as list children are searched,
     * so an album that was not laid out counts as missing.
     */
    private static void tapAlbum(Activity album, String name) {
        ListView list = album.findViewById(R.id.album_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tv_bucket_name)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    /**
     * Clicks with the child view and with position passed as both position and id; the grid must
     * already have laid out at least position + 1 children.
     */
    private static void tapPicture(Activity select, int position) {
        GridView grid = select.findViewById(R.id.gv_photo_select);
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    @Test
    public void gamePicksTwoPicturesOfAnAlbum() {
        // Full media read access, so the album loads its pictures without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivitySwitcher.switchToPhotoAlbumActivity(game, picked::addAll, 2);
        PhotoAlbumActivity album = next(game, PhotoAlbumActivity.class);
        ListView list = album.findViewById(R.id.album_list);
        // Two albums, DCIM and Pictures, with Pictures first because it holds the newest picture.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Pictures", ((ImageBucket) list.getAdapter().getItem(0)).getBucketName());

        tapAlbum(album, "Pictures");
        PhotoSelectActivity select = next(album, PhotoSelectActivity.class);
        // The first two cells in newest-first order, p2 and then p1.
        tapPicture(select, 0);
        tapPicture(select, 1);
        // Preview only has to start the preview activity in selecting mode; it is not driven
        // further, and the pick is confirmed from the grid.
        select.findViewById(R.id.btn_photo_preview).performClick();
        Intent preview = shadowOf(select).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(PhotoPreviewActivity.TYPE_SELECTING_PREVIEW, preview.getIntExtra(PhotoPreviewActivity.TYPE, 0));
        select.findViewById(R.id.btn_photo_confirm).performClick();

        // The selection order is kept: p2 first, p1 second.
        assertEquals(2, picked.size());
        assertTrue(picked.get(0), picked.get(0).contains("/Pictures/p2"));
        assertTrue(picked.get(1), picked.get(1).contains("/Pictures/p1"));
        // Confirming finishes both the grid and the album, returning control to the game.
        assertTrue(album.isFinishing());
        assertTrue(select.isFinishing());
    }

    @Test
    public void forumReplyTakesOnePictureWithPartialAccess() {
        // Android 14: the user let the app see only the pictures they picked
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        ActivitySwitcher.switchToWithInputWebActivity(game, "http://127.0.0.1:8080/forum.html", 1);
        WithInputToolWebActivity forum = next(game, WithInputToolWebActivity.class);
        WebView web = forum.findViewById(R.id.webbroswer);
        assertEquals("http://127.0.0.1:8080/forum.html", shadowOf(web).getLastLoadedUrl());
        ((JSKit) shadowOf(web).getJavascriptInterface("photoselectweb2c")).postMessage("{\"maxSelectNum\":1,\"isEditMode\":0}");
        // Runs the work the page's message posted to the main thread; that work starts the album
        // for a result.
        idle(Duration.ZERO);
        // The intent is kept so the result can be fed back later; peeking leaves it queued for
        // next().
        Intent albumIntent = shadowOf(forum).peekNextStartedActivityForResult().intent;
        PhotoAlbumForResultActivity album = next(forum, PhotoAlbumForResultActivity.class);
        // This view is shown when only partial media access was granted.
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_select_more_pic).getVisibility());

        tapAlbum(album, "Pictures");
        Intent selectIntent = shadowOf(album).peekNextStartedActivityForResult().intent;
        PhotoSelectForResultActivity select = next(album, PhotoSelectForResultActivity.class);
        // With a limit of one, the second tap shows the limit toast and leaves a single picture
        // selecting.
        tapPicture(select, 0);
        tapPicture(select, 1);
        assertEquals(app.getString(R.string.web_sdk_select_limit, 1), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MainApp.getInstance().getPhotoSelectListMgr().getSelectingSize());
        select.findViewById(R.id.btn_photo_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

        // the result goes back through the album to the forum, which sends the picture to the page
        shadowOf(album).receiveResult(selectIntent, Activity.RESULT_OK, null);
        // The album passes RESULT_OK on and finishes itself.
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        shadowOf(forum).receiveResult(albumIntent, Activity.RESULT_OK, null);
        // The forum answers the page by calling replyc2web with a JSON object whose images are
        // data URIs.
        String reply = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(reply, reply.startsWith("replyc2web('{\"images\":[\"data:image"));
    }

    // a photo of noise, so that its PNG file is over 3 MiB
    private static Bitmap noise(int width, int height) {
        // Seeded by the width, so each size gives the same pixels on every run; random pixels
        // barely compress, which keeps the PNG large.
        Random random = new Random(width);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt();
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void forumReplyTakesLargeTallAndLargeSmallPictures() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Both are newer than c1, so the DCIM grid shows tall (500) first, then small (400), then
        // c1.
        addPicture("DCIM", "small.png", 400, noise(960, 960));
        addPicture("DCIM", "tall.png", 500, noise(400, 2400));
        ActivitySwitcher.switchToWithInputWebActivity(game, "http://127.0.0.1:8080/forum.html", 1);
        WithInputToolWebActivity forum = next(game, WithInputToolWebActivity.class);
        WebView web = forum.findViewById(R.id.webbroswer);
        ((JSKit) shadowOf(web).getJavascriptInterface("photoselectweb2c")).postMessage("{\"maxSelectNum\":2,\"isEditMode\":0}");
        idle(Duration.ZERO);
        Intent albumIntent = shadowOf(forum).peekNextStartedActivityForResult().intent;
        PhotoAlbumForResultActivity album = next(forum, PhotoAlbumForResultActivity.class);
        tapAlbum(album, "DCIM");
        Intent selectIntent = shadowOf(album).peekNextStartedActivityForResult().intent;
        PhotoSelectForResultActivity select = next(album, PhotoSelectForResultActivity.class);
        tapPicture(select, 0);
        tapPicture(select, 1);
        select.findViewById(R.id.btn_photo_confirm).performClick();
        shadowOf(album).receiveResult(selectIntent, Activity.RESULT_OK, null);
        shadowOf(forum).receiveResult(albumIntent, Activity.RESULT_OK, null);

        String reply = shadowOf(web).getLastEvaluatedJavascript();
        // Strips the leading replyc2web(' and the closing ') to leave the JSON argument.
        JSONArray images = new JSONObject(reply.substring("replyc2web('".length(), reply.length() - 2)).getJSONArray("images");
        assertEquals(2, images.length());
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < images.length(); i++) {
            // Each entry drops a fixed-length data-URI prefix before Base64 decoding, then the
            // bytes are decoded as a bitmap so its size can be read.
            byte[] png = Base64.decode(images.getString(i).substring("data:image/gif;base64,".length()), Base64.DEFAULT);
            Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
            // Worked case: 2400 halved once is 1200, still over 960, and halved again would be
            // 600, so the tall picture is sampled by 2 to 200x1200; 960 is not over 960, so the
            // small one stays 960x960.
            sizes.add(sent.getWidth() + "x" + sent.getHeight());
        }
        // the tall one is sampled to its longer side over 960, the small one keeps its size
        assertEquals(Arrays.asList("200x1200", "960x960"), sizes);
    }

    @Test
    public void webScreenTakesThePicturesBackThroughNewIntent() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivitySwitcher.switchToWithInputWebActivity(game, "http://127.0.0.1:8080/forum.html", true);
        Intent start = shadowOf(game).getNextStartedActivity();
        // Kept as a controller so the same forum instance can receive a new intent later.
        ActivityController<WithInputToolWebActivity> forum = Robolectric.buildActivity(WithInputToolWebActivity.class, start).setup();
        ActivitySwitcher.switchToPhotoAlbumActivity(forum.get(), 9, false);
        PhotoAlbumActivity album = next(forum.get(), PhotoAlbumActivity.class);
        tapAlbum(album, "DCIM");
        PhotoSelectActivity select = next(album, PhotoSelectActivity.class);
        tapPicture(select, 0);
        select.findViewById(R.id.btn_photo_confirm).performClick();
        assertTrue(album.isFinishing());
        assertTrue(select.isFinishing());

        // Confirming starts the forum again with CLEAR_TOP | SINGLE_TOP, so the running forum is
        // reused and gets the pictures through onNewIntent rather than through an activity result.
        Intent back = shadowOf(select).getNextStartedActivity();
        assertEquals(WithInputToolWebActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        View functions = forum.get().findViewById(R.id.fl_foot_function);
        // Before the new intent arrives, the function bar is hidden.
        assertEquals(View.GONE, functions.getVisibility());
        // Delivering the intent to the live forum shows the input bar and the function bar and
        // keeps the one selected picture.
        forum.newIntent(back);
        assertEquals(View.VISIBLE, forum.get().findViewById(R.id.input_foot_bar).getVisibility());
        assertEquals(View.VISIBLE, functions.getVisibility());
        assertEquals(1, MainApp.getInstance().getPhotoSelectListMgr().getSelectedSize());
    }

    @Test
    public void deniedReadAccessClosesTheAlbum() {
        // No permission is granted this time, so opening the album asks for both media
        // permissions.
        ActivitySwitcher.switchToPhotoAlbumActivity(game, picked::addAll, 2);
        PhotoAlbumActivity album = next(game, PhotoAlbumActivity.class);
        String[] asked = shadowOf(album).getLastRequestedPermission().requestedPermissions;
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED),
                Arrays.asList(asked));
        // Denying both permissions closes the album with the expected toast and gives the game
        // nothing.
        album.onRequestPermissionsResult(shadowOf(album).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("没有存储权限", ShadowToast.getTextOfLatestToast());
        assertTrue(album.isFinishing());
        assertTrue(picked.isEmpty());

        // the game's tip comes first; declining it cancels the forum's pick
        PermissionConfigMgr.getInstance().setIsShowTipBeforeRequestPermission(true);
        PermissionConfigMgr.getInstance().setRequestPermissionTipText("camera", "read");
        // Built directly with no starting intent; because the tip is enabled, a dialog appears
        // before any permission request.
        PhotoAlbumForResultActivity forResult = Robolectric.buildActivity(PhotoAlbumForResultActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the negative button's handling run on the main looper.
        idle(Duration.ZERO);
        // No permission was requested, the result is canceled and the activity finishes.
        assertNull(shadowOf(forResult).getLastRequestedPermission());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(forResult).getResultCode());
        assertTrue(forResult.isFinishing());
    }

    @Test
    public void systemPickerBranchHandsThePickedUrisToTheGame() {
        // Switches to the system picker path: the game launches ACTION_PICK_IMAGES for a result,
        // carrying the requested maximum.
        ForumView.setDefaultUseSysImagePicker(true);
        ActivitySwitcher.switchToPhotoAlbumActivity(game, picked::addAll, 2);
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(SysImagePickerHelper.REQUEST_GAME_CHOOSE_PIC, started.requestCode);
        assertEquals(MediaStore.ACTION_PICK_IMAGES, started.intent.getAction());
        assertEquals(2, started.intent.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));

        // the picker answers three pictures; the game asked for two
        Intent data = new Intent();
        ClipData clip = ClipData.newRawUri("", Uri.parse("content://media/picker/0/1"));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/picker/0/2")));
        clip.addItem(new ClipData.Item(Uri.parse("content://media/picker/0/3")));
        data.setClipData(clip);
        // Three URIs come back for a limit of two, so only the first two reach picked, in clip
        // order.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, data);
        assertEquals(Arrays.asList("content://media/picker/0/1", "content://media/picker/0/2"), picked);
        // one answer per launch
        SysImagePickerHelper.onActivityResult(started.requestCode, Activity.RESULT_OK, data);
        assertEquals(2, picked.size());
    }
}
