/*
 * Runs Google sign-in through the Identity API in a short-lived activity. signIn starts this
 * activity with the client ID as an extra. onCreate builds the sign-in request and launches the
 * returned IntentSender. onActivityResult reads the credential, posts a JSON result to LoginResult
 * on the GoogleSignIn_GameObject Unity object, and then closes the activity. The request code ties
 * the launched sign-in to its result.
 */
package com.zallarix.googlesignin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.identity.SignInCredential;
import com.google.android.gms.common.api.ApiException;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

/**
 * @brief Google Sign-In登录流程的Activity
 * 调用GoogleSignInActivity.signIn(...) 静态函数运行该Activity进行登录验证，并通过UnitySendMessage把结果回调给Unity
 */
public class GoogleSignInActivity extends Activity {


    private static final int REQUEST_CODE_GOOGLE_SIGN_IN = 1;

    private static final String TAG = "Google Sign In";

    /**
     * A null activity returns at once with no Unity message. A null clientId becomes "", so the
     * extra is always present.
     */
    public static void signIn(Activity activity, String clientId) {
        if (activity == null) {
            return;
        }

        if (clientId == null) {
            clientId = "";
        }

        Log.d(TAG, "try sign in with google");
        Intent intent = new Intent(activity, GoogleSignInActivity.class);
        intent.putExtra("client_id", clientId);
        activity.startActivity(intent);
    }

    private static boolean validateClientId(String clientId)
    {
        if (!clientId.trim().endsWith(".apps.googleusercontent.com")) {
            Log.e(TAG,
                    "Invalid server client ID in strings.xml, must end with "
                            + ".apps.googleusercontent.com");
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String clientId = intent.getStringExtra("client_id");

        GetSignInIntentRequest request = GetSignInIntentRequest.builder()
                .setServerClientId(clientId)
                .build();
        // Both failure paths here only write a log. No LoginResult is sent and finish is not
        // called from them, so the activity stays open.
        Identity.getSignInClient(this)
                .getSignInIntent(request)
                .addOnSuccessListener(result -> {
                    try {
                        startIntentSenderForResult(
                            result.getIntentSender(), REQUEST_CODE_GOOGLE_SIGN_IN, null, 0, 0, 0, null);
                    } catch (IntentSender.SendIntentException e) {
                        Log.e(TAG, "Google Sign-in failed");
                    }
                })
                .addOnFailureListener(e -> Log.e(TAG, "Google Sign-in failed", e));
    }

    @Override
    public void onActivityResult(int requestCode, int result, Intent data) {
        super.onActivityResult(requestCode, result, data);
        if (requestCode == REQUEST_CODE_GOOGLE_SIGN_IN) {
            SignInCredential credential = null;
            // On success the result is ResultCode 0 with the token. On ApiException the status
            // code is sent with an empty IdToken, for example
            // {"ResultCode":<status>,"IdToken":""}.
            int resultCode = 0;
            String idToken = "";
            try {
                credential = Identity.getSignInClient(this).getSignInCredentialFromIntent(data);
                idToken = credential.getGoogleIdToken();
            } catch (ApiException e) {
                resultCode = e.getStatusCode();
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("ResultCode", resultCode);
                obj.put("IdToken", idToken);
            } catch (Exception e) {
                e.printStackTrace();
            }
            UnityPlayer.UnitySendMessage("GoogleSignIn_GameObject", "LoginResult", obj.toString());

        }
        // finish runs for every result, whatever the request code, so the activity never outlives
        // one sign-in attempt.
        finish();
    }
}
