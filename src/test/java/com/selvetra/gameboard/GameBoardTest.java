/*
 * Drives the in-game forum from a Unity launcher activity under Robolectric, with the test itself
 * playing the web page. The static open calls start GBEntryActivity through the launcher
 * (full-screen or fixed-size), or lay the forum over the UnityPlayer view through GBUnityActivity.
 * The page's side is played by fetching the JSKit objects the activity registers on its WebView
 * under bridge names and posting JSON to them, or by calling its WebViewClient and WebChromeClient
 * directly. Everything the forum reports back lands in unityCalls in arrival order, and
 * main-looper idling is needed after each step because the forum's UI work runs as queued
 * main-thread tasks.
 */
package com.selvetra.gameboard;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletra.R;
import com.renletra.activity.PhotoPreviewActivity;
import com.renletra.view.ForumView;
import com.renletra.widget.JSKit;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.pub.PubUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameBoardTest {
    // Robolectric loads no page: the forum's page and its bridge calls are played by the test
    private static final String PAGE = "http://127.0.0.1:8080/forum.html";

    /**
     * Each callback is recorded with a prefix ("js:", "left", "right"), so one list equality
     * checks both the kind and the order of what reached the game.
     */
    private final List<String> unityCalls = new ArrayList<>();
    /**
     * Stands in for the game side: the forum hands page results and button clicks to this object
     * instead of to Unity.
     */
    private final IBtnClickCallback callback = new IBtnClickCallback() {
        @Override
        public void OnJsCallback(String data) {
            unityCalls.add("js:" + data);
        }

        @Override
        public void LeftBtnClick() {
            unityCalls.add("left");
        }

        @Override
        public void RightBtnClick() {
            unityCalls.add("right");
        }
    };
    /**
     * The launcher the static open calls start the forum from; startedForum reads the forum's
     * intent off this activity's shadow.
     */
    private UnityPlayerActivity unity;

    @Before
    public void startUnity() {
        // the game's own launcher, as the game runs
        unity = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
    }

    /**
     * Takes the intent the last open call sent from the launcher, checks it targets
     * GBEntryActivity, and builds the activity from that same intent so its extras reach onCreate;
     * the idle runs whatever setup the activity queued on the main looper.
     */
    private GBEntryActivity startedForum() {
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(GBEntryActivity.class.getName(), intent.getComponent().getClassName());
        // Consumes the launcher's next started intent, so each open call must be followed by
        // exactly one startedForum.
        GBEntryActivity forum = Robolectric.buildActivity(GBEntryActivity.class, intent).setup().get();
        idle();
        return forum;
    }

    private GBEntryActivity openFullScreen() {
        // Opens full-screen with the recording callback; the remaining arguments are left null and
        // false here.
        GBEntryActivity.OpenDYGameBoard(PAGE, callback, null, null, false);
        return startedForum();
    }

    /**
     * Runs every task queued on the main looper, so work the forum posts from bridge calls or open
     * calls has happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Acts as the page calling a bridge: looks up the object registered under that name, posts the
     * payload to it, and idles so its effect shows in the views.
     */
    private static void page(WebView web, String bridge, String payload) {
        ((JSKit) shadowOf(web).getJavascriptInterface(bridge)).postMessage(payload);
        idle();
    }

    /**
     * Two results arrive, but only the last one, score 2, reaches the callback, and only when the
     * close bridge fires; before that the forum stays open.
     */
    @Test
    public void fullScreenForumGivesThePagesLastMessageToUnityWhenThePageCloses() {
        GBEntryActivity forum = openFullScreen();
        WebView web = forum.findViewById(R.id.webbroswer);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        page(web, "callbackweb2c", "{\"score\":1}");
        page(web, "callbackweb2c", "{\"score\":2}");
        assertFalse(forum.isFinishing());
        page(web, "closeallweb2c", "{}");

        assertEquals(Arrays.asList("js:{\"score\":2}"), unityCalls);
        assertTrue(forum.isFinishing());
    }

    @Test
    public void fixedSizeForumIsLandscapeAtTheGivenSizeAndClosesWithTheBackKey() {
        // The float sizes are cut to whole pixels, not rounded: 640.9 becomes 640 and 360.2
        // becomes 360, as the holder's layout params show below.
        GBEntryActivity.OpenCustomizeDYGameBoard(PAGE, 10.5f, 20f, 640.9f, 360.2f, callback, true);
        GBEntryActivity forum = startedForum();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, forum.getRequestedOrientation());
        WebView web = forum.findViewById(R.id.webbroswer);
        // The sized holder is three levels above the WebView; the WebView's own parent views do
        // not carry the given size.
        View holder = (View) web.getParent().getParent().getParent();
        assertEquals(640, holder.getLayoutParams().width);
        assertEquals(360, holder.getLayoutParams().height);

        // new-style top bar with back and close once the page is in
        shadowOf(web).getWebViewClient().onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, forum.findViewById(R.id.page_head_bar).getVisibility());
        assertEquals(View.GONE, forum.findViewById(R.id.loading_bar).getVisibility());

        // no page message: Unity gets "null"; the next open is full-screen again
        forum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(Arrays.asList("js:null"), unityCalls);
        assertTrue(forum.isFinishing());
        // This open consumes the launcher's next intent, so it checks the forum that follows a
        // fixed-size one, not the one still finishing.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, openFullScreen().getRequestedOrientation());
    }

    @Test
    public void overlayForumSitsInUnitysViewWithTwoButtonsAndCloses() throws Exception {
        // Overlay mode adds the forum to the UnityPlayer view instead of starting an activity;
        // false shows the bottom bar with the two labelled buttons checked below.
        GBUnityActivity.OpenDYGameBoardOnUnity(PAGE, false, "Left", "Right", callback);
        idle();
        // The UnityPlayer is the first child of the launcher's content view; the forum is counted
        // as its children.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) unity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, player.getChildCount());
        WebView web = player.findViewById(R.id.webbroswer);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        assertEquals(View.VISIBLE, player.findViewById(R.id.rl_bottom_bar_with_bt).getVisibility());
        assertEquals("Left", ((TextView) player.findViewById(R.id.tv_bt_left)).getText().toString());
        assertEquals("Right", ((TextView) player.findViewById(R.id.tv_bt_right)).getText().toString());
        player.findViewById(R.id.tv_bt_left).performClick();
        player.findViewById(R.id.tv_bt_right).performClick();
        assertEquals(Arrays.asList("left", "right"), unityCalls);

        // Closing removes the overlay from the player, leaving it with no children.
        GBUnityActivity.CloseDYGameBoardOnUnity();
        idle();
        assertEquals(0, player.getChildCount());

        // Unity's thread opens twice before the UI thread runs: each open shows its own page
        Thread unityThread = new Thread(() -> {
            GBUnityActivity.OpenDYGameBoardOnUnity(PAGE, true, "Left", null, callback);
            GBUnityActivity.OpenDYGameBoardOnUnity(PAGE + "?2", true, "Left", null, callback);
        });
        unityThread.start();
        // join makes sure both open calls have been made before the UI thread runs their queued
        // work in idle.
        unityThread.join();
        idle();
        // The newest overlay is the player's last child; it must show the second URL, not the
        // first page twice.
        ViewGroup last = (ViewGroup) player.getChildAt(player.getChildCount() - 1);
        assertEquals(PAGE + "?2", shadowOf((WebView) last.findViewById(R.id.webbroswer)).getLastLoadedUrl());
    }

    @Test
    public void pageBridgeObjectsDriveTheForum() {
        GBEntryActivity forum = openFullScreen();
        WebView web = forum.findViewById(R.id.webbroswer);
        View foot = forum.findViewById(R.id.input_foot_bar);
        InputMethodManager imm = (InputMethodManager) forum.getSystemService(Context.INPUT_METHOD_SERVICE);

        // disableImg true opens the input bar without the photo button.
        page(web, "replyweb2c", "{\"disableImg\":true}");
        assertEquals(View.VISIBLE, foot.getVisibility());
        assertEquals(View.GONE, forum.findViewById(R.id.btn_foot_photo).getVisibility());
        page(web, "dissmisstoolweb2c", "{}");
        assertEquals(View.GONE, foot.getVisibility());

        // isShowKeyboard true brings up the soft keyboard through the InputMethodManager, which
        // the hide bridge then closes.
        page(web, "replywithparamweb2c", "{\"disableImg\":false,\"disableAt\":false,\"isShowKeyboard\":true}");
        assertTrue(shadowOf(imm).isSoftInputVisible());
        page(web, "hidesoftinputweb2c", "{}");
        assertFalse(shadowOf(imm).isSoftInputVisible());

        View functions = forum.findViewById(R.id.fl_foot_function);
        // The photo button opens the function panel; both hide bridges close it again, and the
        // last one also hides the whole input bar.
        forum.findViewById(R.id.btn_foot_photo).performClick();
        assertEquals(View.VISIBLE, functions.getVisibility());
        page(web, "hidefunctionviewweb2c", "{}");
        assertEquals(View.GONE, functions.getVisibility());
        forum.findViewById(R.id.btn_foot_emo).performClick();
        page(web, "hideinputandtoolsweb2c", "{}");
        assertEquals(View.GONE, functions.getVisibility());
        page(web, "hideinputandsoftsweb2c", "{}");
        assertEquals(View.GONE, foot.getVisibility());

        // A non-http URL is not loaded into the WebView, which still shows PAGE; an http URL is
        // loaded.
        page(web, "newswitchweb2c", "{\"url\":\"weixin://somewhere\",\"showNavbar\":false}");
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        page(web, "newswitchweb2c", "{\"url\":\"http://127.0.0.1:8080/topic/2\",\"showNavbar\":false}");
        assertEquals("http://127.0.0.1:8080/topic/2", shadowOf(web).getLastLoadedUrl());

        // With history to go back to, closecurrent goes back one page instead of closing the
        // forum.
        shadowOf(web).setCanGoBack(true);
        page(web, "closecurrentweb2c", "{}");
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // index arrives as the string "1" and reaches the preview as int 1; the preview gets type
        // 3 and both image URLs.
        page(web, "switchphotopreviewweb2c", "{\"images\":[\"http://127.0.0.1:8080/a.png\",\"http://127.0.0.1:8080/b.png\"],\"index\":\"1\"}");
        Intent preview = shadowOf(forum).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("type", 0));
        assertEquals(1, preview.getIntExtra("index", 0));
        assertEquals(2, preview.getStringArrayListExtra("urls").size());

        // Photo selection starts the system image picker for a result, with its limit taken from
        // maxSelectNum: 3 here.
        page(web, "photoselectweb2c", "{\"maxSelectNum\":3,\"isEditMode\":0}");
        Intent picker = shadowOf(forum).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        assertEquals(3, picker.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));

        page(web, "closeallweb2c", "{}");
        assertTrue(forum.isFinishing());
    }

    @Test
    public void pageChromeShowsProgressErrorsAndDialogsAndHandlesBack() {
        GBEntryActivity forum = openFullScreen();
        WebView web = forum.findViewById(R.id.webbroswer);
        WebViewClient client = shadowOf(web).getWebViewClient();
        ProgressBar progress = forum.findViewById(R.id.loading_progress);
        View refresh = forum.findViewById(R.id.rl_refresh);

        // Progress below 100 shows the bar with that value; 100 hides it.
        client.onPageStarted(web, PAGE, null);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        // a network error shows the retry view over a blank page; retry loads the page again
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no host", PAGE);
        // The retry view appears only after the clock moves forward, so 800 ms are run on the main
        // looper before checking it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        forum.findViewById(R.id.tv_refresh).performClick();
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
        client.onPageStarted(web, PAGE, null);
        // Starting the page load again hides the retry view.
        assertEquals(View.GONE, refresh.getVisibility());

        // An HTTP error status, 502 here, also brings up the retry view after the same wait.
        client.onReceivedHttpError(web, null, new WebResourceResponse("text/html", "utf-8", 502, "Bad Gateway", null, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(View.VISIBLE, refresh.getVisibility());

        // an untrusted certificate: the dialog's OK leaves the page unloaded
        final List<String> answers = new ArrayList<>();
        // The handler records which answer the forum gives, so the test can see that OK cancels
        // rather than proceeds.
        client.onReceivedSslError(web, new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, PAGE));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("cancel"), answers);

        // a pay link opens the pay app instead of loading
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?prepay=1"));
        // The pay link is handed to another app as the data of a started intent.
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(forum).getNextStartedActivity().getDataString());

        // back goes back in the page first, then closes the forum
        shadowOf(web).setCanGoBack(true);
        forum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(forum.isFinishing());
        shadowOf(web).setCanGoBack(false);
        forum.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(forum.isFinishing());
    }
}
