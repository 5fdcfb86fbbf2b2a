/*
 * Performs Huawei ID sign-in for games in a short-lived activity and sends the player's data to
 * Unity. onCreate launches the Huawei sign-in intent only when the GameService_Type extra is
 * GameService_Type_SignIn. The result comes back under request code 3000 to onActivityResult,
 * which passes the data to handleSignInResult and then closes the activity. After a successful
 * parse, the players client fetches the current player. Its id, level, sign and sign timestamp are
 * sent as JSON to OnSignInSuccess on HuaweiSDK_Unity_GameObject. The listeners use
 * GameLaunching.mainActivity rather than this activity, so they keep working after finish.
 */
package com.zallarix.hms.GameService;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.hms.Util.Constants;
import com.zallarix.hms.Util.Utilities;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.jos.games.player.Player;
import com.huawei.hms.jos.games.player.PlayersClientImpl;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams;
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServiceEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent or another type, nothing is launched. Because finish runs only in
        // onActivityResult, the activity then stays open.
        if(intent != null){
            String serviceType = intent.getStringExtra(Constants.GameService_Type);
            if(serviceType != null && serviceType.equals(Constants.GameService_Type_SignIn)){
                HuaweiIdAuthParams authParams = new HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM_GAME)
                        .createParams();
                HuaweiIdAuthService authService = HuaweiIdAuthManager.getService(GameLaunching.mainActivity, authParams);
                Intent signInIntent = authService.getSignInIntent();
                // This code must match the one checked in onActivityResult. Otherwise the result
                // is only logged as unknown.
                startActivityForResult(signInIntent,Constants.GameService_SignIn_Intent_Code);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.GameService_SignIn_Intent_Code) {
            handleSignInResult(data);
        } else {
            Log.i(Constants.TAG, String.format("GameService unknown requestCode %d in onActivityResult", requestCode));
        }
        // finish runs right after the handoff, while the parse and player lookup continue
        // asynchronously.
        finish();
    }

    // sign in result
    private void handleSignInResult(Intent data) {
        // A null result only writes a log, and Unity gets no message.
        if (data == null) {
            Log.i(Constants.TAG, "signIn intent is null");
            return;
        }
        Task<AuthHuaweiId> authHuaweiIdTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data);
        authHuaweiIdTask.addOnSuccessListener(new OnSuccessListener<AuthHuaweiId>() {
            @Override
            public void onSuccess(AuthHuaweiId huaweiAccount) {
                Log.i(Constants.TAG,"sign in success.");

                PlayersClientImpl playersClient = (PlayersClientImpl) Games.getPlayersClient(GameLaunching.mainActivity, huaweiAccount);
                // Only success is handled here. If the player lookup fails, no message reaches
                // Unity.
                playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        JSONObject jsonObject = new JSONObject();
                        String playerId = player.getPlayerId();
                        // The level is converted to text, so 12 becomes "12". Each of the four
                        // values passes through Utilities.NotNullString before being stored.
                        String playerLevel = Integer.toString(player.getLevel());
                        String playerSign = player.getPlayerSign();
                        String timestamp = player.getSignTs();
                        try {
                            jsonObject.put("playerId", Utilities.NotNullString(playerId));
                            jsonObject.put("playerLevel", Utilities.NotNullString(playerLevel));
                            jsonObject.put("playerSign", Utilities.NotNullString(playerSign));
                            jsonObject.put("timestamp", Utilities.NotNullString(timestamp));
                        } catch (JSONException e) {

                        }
                        // The message is sent even if a put failed, carrying whatever fields were
                        // added.
                        UnityPlayer.UnitySendMessage(Constants.UnityGameobjectName, "OnSignInSuccess", jsonObject.toString());
                    }
                });

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
               // A failed parse only writes a log. OnSignInSuccess is not sent.
               Log.e(Constants.TAG,"parseAuthResultFromIntent failed");
            }
        });
    }
}
