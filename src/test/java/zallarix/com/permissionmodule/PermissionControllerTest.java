/*
 * Robolectric tests for PermissionController inside a running player activity. A permission
 * already granted is allowed at once. Others are asked through a fragment tagged
 * PermissionController, whose system reply the tests deliver by hand. A permission refused once
 * and then blocked leads to onNeverShow and a dialog that opens the app's settings page. A
 * callback records outcomes as strings, so each test can assert their order.
 */
package zallarix.com.permissionmodule;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.zallarix.pub.PubUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionControllerTest {
    private Activity game;
    private final List<String> outcomes = new ArrayList<>();

    /**
     * Records each outcome as a string; onNeverShow returns false, and with that the
     * blocked-permission test still sees the controller's settings dialog.
     */
    private final IPermissionCallback callback = new IPermissionCallback() {
        @Override
        public void onAllow() {
            outcomes.add("allow");
        }

        @Override
        public void onDenied() {
            outcomes.add("denied");
        }

        @Override
        public boolean onNeverShow(String[] permissions) {
            outcomes.add("never " + Arrays.toString(permissions));
            return false;
        }
    };

    @Before
    public void startGame() throws Exception {
        // the record of asked permission groups is a process-wide singleton: start each test afresh
        Field instance = SharedPreferenceHelper.class.getDeclaredField("mInstance");
        // The field is private, so it is opened by reflection and set to null on the class, with
        // no instance needed.
        instance.setAccessible(true);
        instance.set(null, null);
        // A fresh player activity for each test, taken through creation to resume by setup().
        game = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
    }

    /** Answers the system permission request the fragment sent, as the system's dialog would. */
    private void answer(String permission, int result) {
        // Robolectric records the permission prompt as an activity started for result, with the
        // names asked in EXTRA_REQUEST_PERMISSIONS_NAMES.
        ShadowActivity.IntentForResult ask = shadowOf(game).getNextStartedActivityForResult();
        // While the request is pending, the helper fragment is attached under its tag.
        assertNotNull(game.getFragmentManager().findFragmentByTag("PermissionController"));
        assertArrayEquals(new String[]{permission},
                ask.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        Intent reply = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result});
        // receiveResult matches the reply to the request intent; idling the looper lets the
        // resulting callback run before outcomes are read.
        shadowOf(game).receiveResult(ask.intent, Activity.RESULT_OK, reply);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void grantedPermissionIsAllowedAtOnceAndAnotherIsAskedThroughTheFragment() {
        PermissionController controller = new PermissionController(game);
        // Granted in advance, so checkPermissions answers onAllow at once and starts no request.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.checkPermissions(game, new String[]{Manifest.permission.RECORD_AUDIO}, callback);
        assertEquals(Arrays.asList("allow"), outcomes);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // CAMERA is not granted, so it goes through the fragment and the granted reply gives the
        // second allow.
        controller.checkPermissions(game, new String[]{Manifest.permission.CAMERA}, callback);
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
        assertEquals(Arrays.asList("allow", "allow"), outcomes);
        // the fragment leaves once no request is pending
        assertNull(game.getFragmentManager().findFragmentByTag("PermissionController"));

        // the system interrupts the prompt and answers with no results: not allowed
        controller.checkPermissions(game, new String[]{Manifest.permission.READ_CONTACTS}, callback);
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("allow", "allow", "denied"), outcomes);
    }

    @Test
    public void deniedThenBlockedPermissionGivesOnNeverShowAndTheSettingsDialog() {
        PermissionController controller = new PermissionController(game);
        controller.checkPermissions(game, new String[]{Manifest.permission.CAMERA}, callback);
        // The first refusal only reaches onDenied.
        answer(Manifest.permission.CAMERA, PackageManager.PERMISSION_DENIED);
        assertEquals(Arrays.asList("denied"), outcomes);

        // asked before and no rationale to show: the system will not ask again
        controller.checkPermissions(game, new String[]{Manifest.permission.CAMERA}, callback);
        // onNeverShow receives the blocked permission and no new request is started.
        assertEquals(Arrays.asList("denied", "never [" + Manifest.permission.CAMERA + "]"), outcomes);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // The settings dialog appears only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The message begins with the permission's label followed by a space.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("相机 "));
        // The negative button's text comes from the app string resource cancle.
        assertEquals(game.getString(R.string.cancle), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The positive button opens this app's details page in system settings, addressed by a
        // package: URI.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }
}
