/*
 * Robolectric tests for IMChecker, which works with a separate IM app identified by its package
 * name. Before each test, the game activity is created and passed to IMChecker.Init. installIM
 * makes the IM app both installed and launchable on the shadow package manager. The tests cover
 * the installed check, the non-cancelable dialogs and what their positive buttons start, and the
 * account-data request. That request goes through CCEntryActivity to the IM app's data screen, and
 * the decrypted values must come back to Unity as JSON under the caller's id.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.zallarix.accountkit.AKDeviceInfo;
import com.zallarix.pub.PubUnityPlayerActivity;
import com.zallarix.uploaddata.upload.misc.cipher.Des;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IMCheckerTest {
    /**
     * This one package name is used for the installed check, the launch target and the data
     * activity's component.
     */
    private static final String IM = "com.zallarixCC2";

    private Activity game;
    /**
     * The shadow of the current game's package manager; installIM changes what IMChecker sees
     * through it.
     */
    private ShadowPackageManager packages;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
        IMChecker.Init(game);
        packages = shadowOf(game.getPackageManager());
    }

    private void installIM() {
        // Installing the package alone satisfies IsInstalledIM. Adding a MAIN/LAUNCHER activity
        // also lets a launch intent for the package resolve.
        PackageInfo info = new PackageInfo();
        info.packageName = IM;
        packages.installPackage(info);
        ComponentName main = new ComponentName(IM, IM + ".MainActivity");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, filter);
    }

    private static AlertDialog shownDialog() {
        // Dialogs may be shown through the main looper, so it is idled before the latest one is
        // read. Every dialog checked here must be showing and not cancelable.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling after the click lets the activity start it triggers be recorded before the test
        // reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void installedCheckFollowsTheIMPackage() {
        assertFalse(IMChecker.IsInstalledIM());
        installIM();
        assertTrue(IMChecker.IsInstalledIM());
    }

    @Test
    public void dialogsShowAndTheirButtonsOpenTheDownloadPageOrTheIMApp() {
        ShadowActivity shadowGame = shadowOf(game);
        // This dialog appears without the IM app installed. Its positive button must open the
        // download page as an ACTION_VIEW URL.
        IMChecker.ShowAlertViewInstallIM();
        clickPositive(shownDialog());
        Intent download = shadowGame.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://im-download.example", download.getDataString());

        // The login dialog's button launches the IM app, so the app must be installed and
        // launchable first.
        installIM();
        IMChecker.ShowAlertLoginIM();
        clickPositive(shownDialog());
        assertEquals(IM, shadowGame.getNextStartedActivity().getPackage());

        // the exit-only dialogs: shown, never clicked here (their button kills the process)
        IMChecker.ShowAlertVerifiFailedAndTipQuit();
        // The quit dialog is checked only by the label of its neutral button.
        assertEquals("退出", shownDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        IMChecker.ShowAlertVerifiFailedAndTipRestart();
        AlertDialog restart = shownDialog();
        // Dismissing must close the dialog that is currently showing.
        IMChecker.DismissAlertView();
        assertFalse(restart.isShowing());
    }

    @Test
    public void accountDataRequestReachesUnityDecryptedUnderItsId() throws Exception {
        // The id given here must come back as callback_id, so Unity can match the reply to its
        // request.
        IMChecker.RequestCCDataWithId("r1");
        Intent entry = shadowOf(game).getNextStartedActivity();
        assertEquals(CCEntryActivity.class.getName(), entry.getComponent().getClassName());
        CCEntryActivity cc = Robolectric.buildActivity(CCEntryActivity.class, entry).setup().get();

        // On creation, CCEntryActivity must ask the IM app's data activity for a result, passing
        // the list of keys it wants.
        ShadowActivity.IntentForResult ask = shadowOf(cc).getNextStartedActivityForResult();
        assertEquals(new ComponentName(IM, IM + ".ccapi.CCDataProvideActivity"), ask.intent.getComponent());
        List<String> keys = ask.intent.getStringArrayListExtra("extra_keys");
        assertEquals(Arrays.asList("check_zallarix_account", "check_zallarix_login_time", "dytestaccount",
                "dytestaccount_v2", "dyzmaccount"), keys);

        // the IM app encrypts its values with the shared key; one is missing, one is not ciphertext
        Field key = AKDeviceInfo.class.getDeclaredField("DES_KEY");
        key.setAccessible(true);
        String desKey = (String) key.get(null);
        // Three values are encrypted. dytestaccount_v2 is left out and dyzmaccount is plain text,
        // which covers the missing case and the undecryptable case.
        Intent reply = new Intent()
                .putExtra("check_zallarix_account", Des.enCrypto("player-7", desKey))
                .putExtra("check_zallarix_login_time", Des.enCrypto("1700000000", desKey))
                .putExtra("dytestaccount", Des.enCrypto("1", desKey))
                .putExtra("dyzmaccount", "not-ciphertext");
        shadowOf(cc).receiveResult(ask.intent, Activity.RESULT_OK, reply);

        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        // The reply is the newest Unity line, so earlier lines do not matter.
        String line = unity.get(unity.size() - 1).msg;
        String prefix = "IMCheckerAndroidCallback.OnAndroidCallback: ";
        assertTrue(line, line.startsWith(prefix));
        JSONObject data = new JSONObject(line.substring(prefix.length()));
        assertEquals("r1", data.getString("callback_id"));
        assertEquals("player-7", data.getString("check_zallarix_account"));
        assertEquals("1700000000", data.getString("check_zallarix_login_time"));
        assertEquals("1", data.getString("dytestaccount"));
        // A missing key and a value that does not decrypt both come back as an empty string, not
        // an absent field.
        assertEquals("", data.getString("dytestaccount_v2"));
        assertEquals("", data.getString("dyzmaccount"));
        assertTrue(cc.isFinishing());

        // the IM app's screen cannot be started: Unity still gets a reply under the id
        shadowOf(game.getApplication()).checkActivities(true);
        IMChecker.RequestCCDataWithId("r2");
        // Building the entry activity from the started intent runs the failed request during
        // setup.
        CCEntryActivity unanswered = Robolectric.buildActivity(CCEntryActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        unity = ShadowLog.getLogsForTag("Unity");
        line = unity.get(unity.size() - 1).msg;
        data = new JSONObject(line.substring(prefix.length()));
        assertEquals("r2", data.getString("callback_id"));
        // Even when the IM app is never reached, every requested key is still sent, with an empty
        // value, and the activity finishes.
        assertEquals("", data.getString("check_zallarix_account"));
        assertTrue(unanswered.isFinishing());
    }
}
