/*
 * Keeps this device's push registration (device id and encryption key) and its group
 * subscriptions. It loads them from private SharedPreferences or, when they are missing or a
 * reload is forced, from the register endpoint, and then writes them back. Only a successful
 * recoverData sets isReady. Before that, bindApplication queues package names on the service, and
 * recovery broadcasts the registration to each queued package. joinGroups and quitGroups only mark
 * groups pending and persist them; syncGroupSubscription, run inside recoverData, sends the join
 * and quit requests and stores each result in the shared groups map.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.zallarix.androiddns.ZallarixDNSClient;
import com.zallarix.androiddns.ZallarixDNSOptions;
import com.zallarix.pushservice.sdk.ApplicationSideReceiver;
import com.zallarix.pushservice.sdk.PollingPool;
import com.zallarix.pushservice.sdk.global.apidata.APIJoinGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIQuitGroupResponse;
import com.zallarix.pushservice.sdk.global.apidata.APIRegisterResponse;
import com.zallarix.pushservice.sdk.misc.CCCipher;
import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;
import com.zallarix.pushservice.sdk.shared.data.BoundApplicationInfo;
import com.zallarix.pushservice.sdk.shared.data.GroupInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GlobalDeviceManager {

	ZallarixPushService mPushService;

	/**
	 * Usable local data requires both this and encryptionKey to be non-null.
	 */
	String deviceId;
	/**
	 * Held decrypted in memory; stored encrypted through CCCipher under KEY_ENCRYPTION_KEY.
	 */
	String encryptionKey;
	
	String deviceName;
	
	String packageName;
	
	/**
	 * Set true only by a successful recoverData and cleared by both shouldReload methods;
	 * bindApplication checks it to choose between sending and queueing.
	 */
	boolean isReady;
	
	// Store registered groups at client side.
	// Group status: 1 = pending join, 2 = pending quit, 4 = registered, 5 = quit done.
	Map<String, GroupInfo> groups;
	
	
	/**
	 * Only deviceId is filled in on the returned info.
	 */
	public BoundApplicationInfo getRegisteredDeviceInfo(String packageName) {
		BoundApplicationInfo info = new BoundApplicationInfo();
		info.deviceId = deviceId;
		return info;
	}
	
	public GlobalDeviceManager(ZallarixPushService service) {
		mPushService = service;
		isReady = false;
		// A concurrent map lets the loops below change statuses and remove entries while iterating
		// without ConcurrentModificationException.
		groups = new ConcurrentHashMap<>();
		mZallarixDNSClient = new ZallarixDNSClient(new ZallarixDNSOptions(), mPushService);
		// The pool gets a single base URL chosen by PushSettings.DEBUG, so the retry loop in
		// recoverFromNetwork makes one pass.
		mRegisterPool = new PollingPool(0);
		
        if (PushSettings.DEBUG)
        	mRegisterPool.setUrls(new String[]{PushSettings.API_SERVER_URL_BASE_0});
        else
        	mRegisterPool.setUrls(new String[]{PushSettings.API_SERVER_URL_BASE_1});
	}

	public boolean recoverData() throws IOException {
		
		SharedPreferences sp = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
		boolean forceFromWeb = sp.getBoolean(KEY_FORCE_SYNC, false);
		
		// For example, with the force flag true the result starts false, so local storage is
		// skipped and the network is queried.
		boolean result = forceFromWeb ? false : recoverFromSharedPreference();
		if ( result == false ) {
			result = recoverFromNetwork();
		}
		
		if (result) {
			isReady = true;
			// The force flag is cleared only after success, so a failed network attempt stays
			// forced on the next call.
			sp.edit().putBoolean(KEY_FORCE_SYNC, false).commit();
			// An IOException from the sync propagates to the caller after isReady is already true
			// and before queued packages are broadcast.
			syncGroupSubscription();
			onSuccessRecover();
		}
		
		return isReady;
	}
	
	/**
	 * The next recoverData reads storage first unless the force flag is also set.
	 */
	public void shouldReloadDataFromStorage() {
		isReady = false;
	}
	
	public void shouldReloadDataFromNetwork() {
		isReady = false;
		SharedPreferences sp = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
		sp.edit().putBoolean(KEY_FORCE_SYNC, true).commit();
	}

	public static final String PREFERENCE_STORAGE_NAME = "ZALLARIX_PUSH_STORAGE";
	public static final String KEY_DEVICE_ID = "device_id";
	public static final String KEY_ENCRYPTION_KEY = "encryption_key_encry";
	public static final String KEY_FORCE_SYNC = "force_sync";
	public static final String KEY_GROUPS = "key_groups";
	
	private SharedPreferences mSharedPreferences;
	
	private boolean recoverFromSharedPreference() {
		mSharedPreferences = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE);
		// Stored groups are merged with putAll, so entries already in the map and absent from
		// storage are kept.
		if (mSharedPreferences.contains(KEY_DEVICE_ID)) {
			deviceId = mSharedPreferences.getString(KEY_DEVICE_ID, null);
			encryptionKey = mSharedPreferences.getString(KEY_ENCRYPTION_KEY, null);
			if (encryptionKey != null)
				encryptionKey = CCCipher.decryString(encryptionKey);
			
			final String groupString = mSharedPreferences.getString(KEY_GROUPS, null);
			if (groupString != null) {
				try {
					LogTool.e("recoverFromSharedPreference groupString length ="+groupString.length());
					// A RuntimeException from parsing is swallowed, so a corrupt group string
					// still lets the id and key recover.
					groups.putAll(GroupInfo.parse(groupString));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}

		// True only when both values are present; a stored id without a key falls through to the
		// network.
		if (deviceId == null || encryptionKey == null) {
			LogTool.i("Basic Push data is not found in local storage. Will connect internet to obtain.");
			return false;
		} else {
			LogTool.i("Basic Push data is recovered from local storage.");
			return true;
		}

	}
		
	private boolean recoverFromNetwork() throws IOException {

		// Create device name
        deviceName = Settings.Secure.getString(mPushService.getContentResolver(),
                Settings.Secure.ANDROID_ID) + "_" + Build.SERIAL + "_" +Build.FINGERPRINT;
        // The request below appends this package name directly after deviceName, with no
        // separator.
        packageName = mPushService.getPackageName();
 		
 		
		OkHttpClient client = ZallarixHttpClient.getClient();
		
		LogTool.i("Bound recover form network");
		String json = null;
		// Each URL is tried at most once. A failed status advances the pool and continues, and an
		// exception leaves json null and also advances it. A non-empty body breaks out without
		// advancing, so the pool keeps pointing at the URL that answered.
		for (int i = 0; i < mRegisterPool.getSize(); i++) {
			LogTool.i("query deviceId from : " + mRegisterPool.getUrl());
			String url = mRegisterPool.getUrl()
					+  PushSettings.API_URL_REGISTER_DEVICE
					+ "?deviceName=" + deviceName + packageName;
			Request request = new Request.Builder().url(url).build();
			LogTool.i("url ="+url);
			try {
				Response response = client.newCall(request).execute();
				LogTool.i("response ="+response.toString());
				if (response != null && response.isSuccessful()) {
					json = response.body().string();
				}else {
					mRegisterPool.moveIndexToNext();
					continue;
				}
			} catch (Exception e) {
				LogTool.d("get token error ="+e.toString());
			}
			
			if (!TextUtils.isEmpty(json)) {
				break;
			}
			mRegisterPool.moveIndexToNext();
		}
		

		// Gson returns null for a null json string, so if every attempt fails the method returns
		// false.
		final APIRegisterResponse response = new Gson().fromJson(json,
				APIRegisterResponse.class);

		if ( response != null ) {
			deviceId = response.deviceId;
			encryptionKey = response.encryptionKey;

			// Update group information with information provided from internet.
			Map<String, GroupInfo> provided = new HashMap<>();
			if (response.groups != null) {
				for (int i=0; i<response.groups.length; i++) {
					// Server groups become joined with their server keys and overwrite local
					// entries with the same id, including ones pending quit.
					GroupInfo g = new GroupInfo(response.groups[i].id, GroupInfo.STATUS_JOINED, response.groups[i].encryptionKey);
					provided.put(g.id, g);
					groups.put(g.id, g);
				}
				
				// Parse to determine if there are any groups in local list that are not obtained from server.
				// Mark them as quit done so they can be cleared.
				for (Entry<String, GroupInfo> entry:groups.entrySet()) {
					if (provided.containsKey(entry.getKey()) == false)
						groups.get(entry.getKey()).status = GroupInfo.STATUS_QUITTED;
				}
			}
			
			// Recovered from network. Persist the data to local storage.
			final SharedPreferences.Editor editor = mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit();
			// The key is re-encrypted before storage so that recoverFromSharedPreference can
			// decrypt it; commit writes synchronously.
			editor.putString( KEY_ENCRYPTION_KEY,
					CCCipher.encryString(encryptionKey) );
			editor.putString( KEY_DEVICE_ID, deviceId );
			editor.putString( KEY_GROUPS, GroupInfo.serialize(groups));
			editor.commit();
			
			LogTool.i("Basic Push data is recovered from network.");
			PushSettings.resetWakeUpNetworkRetryInterval();
			return true;
		}

		LogTool.i("Basic Push data failed to recover from network. Will retry when network is available.");
		return false;
	}
	
	ZallarixDNSClient mZallarixDNSClient;
	private PollingPool mRegisterPool;

	/**
	 * Sends an explicit broadcast to ApplicationSideReceiver in the target package.
	 * FLAG_INCLUDE_STOPPED_PACKAGES lets a stopped app receive it.
	 */
	private void sendBoundApplicationInfo(String packageName) {
		LogTool.i("Sending bound info to " + packageName);
		Intent sendIntent = new Intent();
		sendIntent.setAction("com.zallarix.pushservice.sdk.event.BIND_APPLICATION_SUCCESS");
		sendIntent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		sendIntent.putExtra("BOUNDED_APPLICATION_INFO", mPushService.mGlobalDeviceManager.getRegisteredDeviceInfo(packageName));
		sendIntent.putExtra("BOUNDED_APPLICATION_PACKAGE_NAME", mPushService.getPackageName());
		sendIntent.setPackage(packageName);
		sendIntent.setComponent(new ComponentName(packageName, ApplicationSideReceiver.class.getName()));
		BroadcastUtil.sendBroadcast(mPushService, sendIntent);

	}
	/**
	 * Broadcasts to every queued package, then empties the queue so each is sent once.
	 */
	private void onSuccessRecover() {
		if (mPushService.queuedBindingApplicationPackages.size() == 0)
			return;
		
		for (String packageName : mPushService.queuedBindingApplicationPackages) {
			sendBoundApplicationInfo( packageName );
		}
		mPushService.queuedBindingApplicationPackages.clear();
	}
	
	public void bindApplication( String packageName ) {
		if (isReady)
			sendBoundApplicationInfo(packageName);
		else
			mPushService.queuedBindingApplicationPackages.add(packageName);
	}
	
	/**
	 * Walks pending groups and sends one blocking request per group to the DNS-resolved join or
	 * quit URL. It persists the map after each response, then repeats if new pending work
	 * appeared.
	 */
	private void syncGroupSubscription() throws IOException {
		
		LogTool.i("Start syncing group subscription.");
		
		OkHttpClient client = ZallarixHttpClient.getClient();
		
		Iterator<Entry<String, GroupInfo>> iter = groups.entrySet().iterator();
				final Gson gson = new Gson();
		APIQuitGroupResponse apiQuitGroupResponse;
		APIJoinGroupResponse apiJoinGroupResponse;
		// groups whose quit failed in this pass stay pending until the next sync
		List<GroupInfo> failed = new ArrayList<>();

		while (iter.hasNext()) {

			Entry<java.lang.String, GroupInfo> entry = iter.next();
			GroupInfo g = entry.getValue();

			// Settled groups need no request.
			if (g.status == GroupInfo.STATUS_JOINED
					|| g.status == GroupInfo.STATUS_QUITTED)
				continue;

			String url = null;
			Request request = null;
			switch (g.status) {
			case GroupInfo.STATUS_TO_QUIT:
				url = mZallarixDNSClient
						.resolveURLString(mRegisterPool.getUrl() + PushSettings.API_URL_QUIT_GROUP);
				request = new Request.Builder().url(
						url + "?deviceId=" + deviceId + "&groupId="
								+ g.id).build();
				break;
			case GroupInfo.STATUS_TO_JOIN:
				url = mZallarixDNSClient
						.resolveURLString(mRegisterPool.getUrl() + PushSettings.API_URL_JOIN_GROUP);
				request = new Request.Builder().url(
						url + "?deviceId=" + deviceId + "&groupId="
								+ g.id).build();
				break;
			default:
				break;

			}
			
			
			if (request != null) {
				// Synchronous call; an IOException aborts the whole sync and propagates out of
				// recoverData.
				Response response = client.newCall(request).execute();

				switch (g.status) {
				case GroupInfo.STATUS_TO_QUIT:
					// Mark it as quit
					apiQuitGroupResponse = response.isSuccessful() ? gson.fromJson(response.body().string(),
							APIQuitGroupResponse.class) : null;
					// A failed quit keeps its pending status and is recorded in failed, so the
					// rescan below does not retry it in this call.
					if (apiQuitGroupResponse != null && apiQuitGroupResponse.success) {
						LogTool.i("Successfully quit group: " + apiQuitGroupResponse.id);
						// Do not erase it, leave one flag.
						g.status = GroupInfo.STATUS_QUITTED;
					}
					else {
						failed.add(g);
						LogTool.d("Failed to quit group: " + g.id + ", error: " + (apiQuitGroupResponse == null ? response.code() : apiQuitGroupResponse.error));
					}
					break;
				case GroupInfo.STATUS_TO_JOIN:
					apiJoinGroupResponse = response.isSuccessful() ? gson.fromJson(response.body().string(),
							APIJoinGroupResponse.class) : null;
					// On success the group's own key from the server is stored; on failure the
					// entry is removed through the iterator, so it cannot trigger a rescan.
					if (apiJoinGroupResponse != null && apiJoinGroupResponse.success) {
						LogTool.i("Successfully joined group: " + apiJoinGroupResponse.id);
						g.encryptionKey = apiJoinGroupResponse.encryptionKey;
						g.status = GroupInfo.STATUS_JOINED;
					}
					else {
						// Failed to join, remove it.
						iter.remove();
						
						LogTool.w("Failed to join group: " + g.id + ", error: " + (apiJoinGroupResponse == null ? response.code() : apiJoinGroupResponse.error));
					}

					break;

				default:
					break;
				}
				
				// Always update if there is any thing changed.
				mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_GROUPS, GroupInfo.serialize(groups) ).commit();
			}
		}
		
		// In case there are any changes on the group list during the action.
		boolean syncAgain = false;
		// For example, if joinGroups adds x after the iterator has passed it, x is still pending
		// and not in failed, so the method recurses. Each recursive call starts a fresh failed
		// list, so earlier failed quits are tried once more there.
		for ( Entry<String, GroupInfo> entry : groups.entrySet()) {
			int status = entry.getValue().status;
			if (status != GroupInfo.STATUS_JOINED && status != GroupInfo.STATUS_QUITTED && !failed.contains(entry.getValue())) {
				syncAgain = true; break;
			}
		}
		
		if (syncAgain)
		{
			LogTool.i("Group subscription changed while syncing, will sync again.");
			
			syncGroupSubscription();
		}
		
		LogTool.i("Group subscription synced");
	}

	/**
	 * Drops quit-done entries and persists the map even when nothing was removed.
	 */
	public void clearQuitGroups() {
		Iterator<Entry<String, GroupInfo>> iter = groups.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, GroupInfo> v = iter.next();
			if (v.getValue().status == GroupInfo.STATUS_QUITTED)
				iter.remove();
		}

		LogTool.i("Clearing quit group information.");
		mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_GROUPS, GroupInfo.serialize(groups)).commit();
	}
	
	
	/**
	 * Returns ids of groups marked quit done, which clearQuitGroups later discards.
	 */
	public List<String> getQuitGroups() {

		List<String> quitGroupIds = new ArrayList<>();

		for (Entry<String, GroupInfo> entry : groups.entrySet()) {
			if (entry.getValue().status == GroupInfo.STATUS_QUITTED)
				quitGroupIds.add(entry.getKey());
		}
		
		return quitGroupIds;
	}

	/**
	 * Only adds ids not already in the map, as pending join with a null key; existing ids keep
	 * their status, even if quit done. For example, map {a} and input [a, b] adds b and returns
	 * true. No request is sent; the server is contacted on the next sync.
	 */
	public boolean joinGroups(String[] groups) {

		if (groups == null)
			return false;
		
		boolean groupChanged = false;
		for (int i = 0; i < groups.length; i++) {
			if (this.groups.containsKey(groups[i])) continue;
			GroupInfo newGroup = new GroupInfo(groups[i], GroupInfo.STATUS_TO_JOIN, null);
			this.groups.put(newGroup.id, newGroup);
			groupChanged = true;
		}

		if (groupChanged) {
			LogTool.i("Adding groups to local storage.");
			mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_GROUPS, GroupInfo.serialize(this.groups)).commit();
		}

		return groupChanged;
	}

	/**
	 * Known ids become pending quit, including ones still pending join; unknown ids are ignored.
	 * Returns whether any id matched.
	 */
	public boolean quitGroups(String[] ids) {
		if (ids == null)
			return false;

		boolean groupChanged = false;
		for (int i = 0; i < ids.length; i++) {
			if (groups.containsKey(ids[i])) {
				groups.get(ids[i]).status = GroupInfo.STATUS_TO_QUIT;
				groupChanged = true;
			}
		}

		if (groupChanged) {
			LogTool.i("Removing groups from local storage.");
			mPushService.getSharedPreferences(PREFERENCE_STORAGE_NAME, Context.MODE_PRIVATE).edit()
					.putString(KEY_GROUPS, GroupInfo.serialize(this.groups)).commit();
		}
		return groupChanged;
	}


}
