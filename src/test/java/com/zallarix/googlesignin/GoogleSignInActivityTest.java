/*
 * Robolectric tests for GoogleSignInActivity. signIn starts that activity from the game activity
 * with the client id as an extra, and startSignIn builds the activity from that same intent. Each
 * test then calls onActivityResult directly. The outcome must reach Unity as exactly one log line
 * holding JSON with ResultCode and IdToken, after which the activity finishes.
 */
package com.zallarix.googlesignin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredential;
import com.zallarix.pub.PubUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInActivityTest {
    /**
     * Only passed through the "client_id" extra and compared on the way back; its format is not
     * checked here.
     */
    private static final String CLIENT_ID = "123-abc.apps.googleusercontent.com";

    private static GoogleSignInActivity startSignIn() {
        Activity game = Robolectric.buildActivity(PubUnityPlayerActivity.class).setup().get();
        GoogleSignInActivity.signIn(game, CLIENT_ID);
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(GoogleSignInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(CLIENT_ID, started.getStringExtra("client_id"));
        // Building from the started intent gives onCreate the same extras signIn put there.
        return Robolectric.buildActivity(GoogleSignInActivity.class, started).setup().get();
    }

    private static String loginResult() {
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // Exactly one line is expected, so a result sent twice fails the test.
        assertEquals(1, logs.size());
        return logs.get(0).msg;
    }

    @Test
    public void cancelledSignInSendsItsCodeWithAnEmptyTokenAndFinishes() {
        GoogleSignInActivity activity = startSignIn();
        // A cancel with an empty data intent must report CommonStatusCodes.CANCELED with an empty
        // token.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, new Intent());
        assertEquals("GoogleSignIn_GameObject.LoginResult: {\"ResultCode\":" + CommonStatusCodes.CANCELED
                + ",\"IdToken\":\"\"}", loginResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signedInResultSendsTheIdToken() throws Exception {
        GoogleSignInActivity activity = startSignIn();
        // SignInCredential has no public constructor, so it is made through reflection. The id
        // token is the seventh of its nine arguments.
        Constructor<SignInCredential> make = SignInCredential.class.getDeclaredConstructor(String.class,
                String.class, String.class, String.class, Uri.class, String.class, String.class, String.class,
                PublicKeyCredential.class);
        make.setAccessible(true);
        Intent data = new Intent();
        // The data intent carries a success Status and the credential as SafeParcelable extras.
        // That is why ResultCode 0, the success code, is expected below.
        SafeParcelableSerializer.serializeToIntentExtra(Status.RESULT_SUCCESS, data, "status");
        SafeParcelableSerializer.serializeToIntentExtra(
                make.newInstance("player@example.com", null, null, null, null, null, "id-token", null, null),
                data, "sign_in_credential");

        activity.onActivityResult(1, Activity.RESULT_OK, data);
        assertEquals("GoogleSignIn_GameObject.LoginResult: {\"ResultCode\":0,\"IdToken\":\"id-token\"}",
                loginResult());
        assertTrue(activity.isFinishing());
    }
}
