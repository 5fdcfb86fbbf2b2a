/*
 * Robolectric tests for the Huawei plug-ins: game-service sign-in, the app update dialog and the
 * analytics entry activity. setUp stores the game activity in the plug-ins' static mainActivity
 * fields before any plug-in call. The static update info is cleared afterwards so it cannot leak
 * between tests. Sign-in runs as Unity would: the entry activity launches the sign-in screen for a
 * result, the test answers it, and the player data must reach Unity as one JSON log line.
 */
package com.zallarix.hms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.huawei.hms.jos.AppUpdateClient;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.unity3d.player.UnityPlayerActivity;
import com.zallarix.hms.AnalyticsKit.Analytics;
import com.zallarix.hms.AnalyticsKit.AnalyticsEntryActivity;
import com.zallarix.hms.GameService.AppUpdateChecking;
import com.zallarix.hms.GameService.GameLaunching;
import com.zallarix.hms.GameService.GameServiceEntryActivity;
import com.zallarix.hms.Util.Constants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HuaweiPluginsTest {
    private Activity game;

    @Before
    public void setUp() {
        // Unity sets the game's activity before it uses the plug-ins
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GameLaunching.mainActivity = game;
        Analytics.mainActivity = game;
    }

    @After
    public void tearDown() {
        // storeUpgradeInfo is static. Without this reset, a later update check would find the info
        // set by the update test.
        AppUpdateClient.storeUpgradeInfo = null;
    }

    // starts the sign-in entry activity as Unity does and answers the sign-in screen with result
    private GameServiceEntryActivity signIn(Intent result) {
        Intent start = new Intent(game, GameServiceEntryActivity.class)
                .putExtra(Constants.GameService_Type, Constants.GameService_Type_SignIn);
        GameServiceEntryActivity entry = Robolectric.buildActivity(GameServiceEntryActivity.class, start).setup().get();
        // On creation, the entry activity must already have launched the sign-in screen for a
        // result with the sign-in request code.
        ShadowActivity.IntentForResult launched = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(Constants.GameService_SignIn_Intent_Code, launched.requestCode);
        assertEquals(HuaweiIdAuthManager.ACTION_SIGN_IN, launched.intent.getAction());
        // The reply is delivered to the entry activity's result handling, matched by the launched
        // intent. It is then idled so posted work reaches Unity.
        shadowOf(entry).receiveResult(launched.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    private static List<ShadowLog.LogItem> unity() {
        return ShadowLog.getLogsForTag("Unity");
    }

    @Test
    public void signInSendsTheCurrentPlayerToUnity() throws Exception {
        // playerLevel is put as an int (12) and must come out as the string "12". The signTs extra
        // must appear under the "timestamp" key.
        Intent account = new Intent().putExtra("playerId", "p-42").putExtra("playerLevel", 12)
                .putExtra("playerSign", "sig").putExtra("signTs", "1700000000");
        GameServiceEntryActivity entry = signIn(account);

        assertTrue(entry.isFinishing());
        assertEquals(1, unity().size());
        String line = unity().get(0).msg;
        String prefix = Constants.UnityGameobjectName + ".OnSignInSuccess: ";
        assertTrue(line, line.startsWith(prefix));
        JSONObject player = new JSONObject(line.substring(prefix.length()));
        assertEquals("p-42", player.getString("playerId"));
        assertEquals("12", player.getString("playerLevel"));
        assertEquals("sig", player.getString("playerSign"));
        assertEquals("1700000000", player.getString("timestamp"));
    }

    @Test
    public void failedSignInSendsNothingAndCloses() {
        // An empty reply and a null reply both count as failure. Each must still close the entry
        // activity.
        assertTrue(signIn(new Intent()).isFinishing());
        assertTrue(signIn(null).isFinishing());
        // Neither failed sign-in may log anything to Unity.
        assertTrue(unity().isEmpty());
    }

    @Test
    public void updateDialogShowsOnlyWithUpgradeInfoAndKeepsTheForceFlag() {
        AppUpdateChecking.CheckAppUpdate(true);
        // Without stored upgrade info, the check shows no dialog at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        AppUpdateClient.storeUpgradeInfo = new ApkUpgradeInfo();
        AppUpdateChecking.CheckAppUpdate(true);
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(forced.isShowing());
        // A forced update gives a dialog that cannot be cancelled.
        assertFalse(shadowOf(forced).isCancelable());

        AppUpdateChecking.CheckAppUpdate(false);
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        // The identity check proves a second dialog was created rather than the forced one being
        // reused. A non-forced update must be cancelable.
        assertTrue(optional != forced && optional.isShowing());
        assertTrue(shadowOf(optional).isCancelable());
    }

    @Test
    public void analyticsEntryCreatesTheInstanceWithLogOnAndCloses() {
        // Started with no intent at all; creating it is enough to set up analytics.
        AnalyticsEntryActivity entry = Robolectric.buildActivity(AnalyticsEntryActivity.class).setup().get();

        assertTrue(entry.isFinishing());
        assertNotNull(Analytics.hiAnalyticsInstance);
        // Exactly one HiAnalytics log line is expected, so a duplicate log call fails.
        assertEquals(1, ShadowLog.getLogsForTag("HiAnalytics").size());
    }
}
