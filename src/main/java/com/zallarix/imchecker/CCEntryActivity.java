/*
 * A short-lived bridge activity. onCreate saves a request id from its launching intent and asks an
 * activity in a fixed external package for five keyed values. onActivityResult decodes each
 * returned value with AKDeviceInfo.getDesDecString, puts them in JSON together with the request
 * id, sends the JSON to Unity and finishes. The id goes back as callback_id, so the Unity side can
 * match each reply to its request.
 */
package com.zallarix.imchecker;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.zallarix.accountkit.AKDeviceInfo;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CCEntryActivity extends Activity{
	
	/**
	 * Set in onCreate from the "requestId" extra. If the extra is missing, the value is null and
	 * becomes an empty callback_id.
	 */
	String requestId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestId = getIntent().getStringExtra("requestId");

		RequestData();
	}


	/**
	 * 请求火星的账号信息
	 */
	private void RequestData() {
		// If starting the external activity throws, Unity gets the reply with empty fields at once
		// and this activity finishes, as it does for an empty result.
		try {
			ComponentName componentName = new ComponentName("com.zallarixCC2","com.zallarixCC2.ccapi.CCDataProvideActivity");
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setAction("android.intent.action.MAIN");
			ArrayList<String> keys = new ArrayList<String>();
			keys.add("check_zallarix_account");
			keys.add("check_zallarix_login_time");
			keys.add("dytestaccount");
			keys.add("dytestaccount_v2");
			keys.add("dyzmaccount");
			intent.putExtra("extra_keys", keys);
			// Request code 100 is not checked in onActivityResult; any result is treated as the
			// reply.
			startActivityForResult(intent, 100);
		} catch (Exception e) {
			onActivityResult(100, RESULT_CANCELED, null);
		}

	}

	/**
	 * 接口回调接收函数，火星返回的账号数据在此函数内获取
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String check_account="";
		String check_loginTime="";
		String check_testaccount="";
		String check_testaccount_v2="";
		String check_zmaccount="";
		// With no result intent, all five fields stay empty strings, but the JSON is still built.
		if (data != null){
			check_account = data.getStringExtra("check_zallarix_account");
			check_account = AKDeviceInfo.getDesDecString(check_account);
			
			check_loginTime = data.getStringExtra("check_zallarix_login_time");
			check_loginTime = AKDeviceInfo.getDesDecString(check_loginTime);
			
			check_testaccount = data.getStringExtra("dytestaccount");
			check_testaccount = AKDeviceInfo.getDesDecString(check_testaccount);
			
			check_testaccount_v2 = data.getStringExtra("dytestaccount_v2");
			check_testaccount_v2 = AKDeviceInfo.getDesDecString(check_testaccount_v2);
			
			check_zmaccount=data.getStringExtra("dyzmaccount");
			check_zmaccount=AKDeviceInfo.getDesDecString(check_zmaccount);
		}
		
		JSONObject jsonres = new JSONObject();
		try {
			jsonres.put("callback_id", NotNullString(requestId));
			jsonres.put("check_zallarix_account", NotNullString(check_account));
			jsonres.put("check_zallarix_login_time", NotNullString(check_loginTime));
			jsonres.put("dytestaccount", NotNullString(check_testaccount));
			jsonres.put("dytestaccount_v2", NotNullString(check_testaccount_v2));
			jsonres.put("dyzmaccount", NotNullString(check_zmaccount));
		} catch (JSONException e1) {
		}

		// Always sent once a result arrives, even an empty one, or when the request could not be
		// started, so the Unity caller gets exactly one reply per request.
		UnityPlayer.UnitySendMessage("IMCheckerAndroidCallback","OnAndroidCallback",jsonres.toString());

		// Closes the bridge so control goes back to the game activity underneath.
		this.finish();

	}

	String NotNullString( String input) {
		return  input == null ? "" : input;
	}
}
