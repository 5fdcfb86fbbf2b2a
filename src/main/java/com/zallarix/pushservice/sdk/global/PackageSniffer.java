/*
 * Finds other apps on the device that answer a broadcast handshake. sniff broadcasts a connect
 * signal carrying the caller's package name. Each app that ran installServer replies with a start
 * signal addressed to that package and carrying its own package name. The client receiver records
 * these names, and getPackageName picks one. installClient must run before sniff, or the replies
 * are missed.
 */
package com.zallarix.pushservice.sdk.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zallarix.pushservice.sdk.misc.LogTool;
import com.zallarix.pushservice.sdk.shared.BroadcastUtil;

import java.util.ArrayList;
import java.util.List;

public class PackageSniffer {
	/**
	 * Guarded by the synchronized methods below; holds unique names in the order replies arrived.
	 */
	private List<String> mPkgNameList = new ArrayList<>();

	/**
	 * A non-null receiver field makes the matching install method return early.
	 */
	private BroadcastReceiver mClientReceiver = null;
	private BroadcastReceiver mServerReceiver = null;

	/**
	 * Static because it needs no outer state. setPackage limits the reply to the requesting app,
	 * and any exception is logged instead of thrown.
	 */
	private static class ServerReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL".equals(intent.getAction())) {
					String startPkgName = intent.getStringExtra("START_APPLICATION_PACKAGE_NAME");

					Intent sendIntent = new Intent();
					sendIntent.setAction("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL");
					sendIntent.setPackage(startPkgName);
					sendIntent.putExtra("DY_PACKAGE", context.getPackageName());
					BroadcastUtil.sendBroadcast(context, sendIntent);
					LogTool.i("PackageSniffer, server, " + context.getPackageName() + " (" + context.hashCode() + ") "
							+ " response to " + startPkgName);
				}
			} catch (Exception e) {
				LogTool.w("PackageSniffer, server, error: " + e);
			}
		}
	}

	/**
	 * Inner, not static, so it can add to this instance's list through findPackageName.
	 */
	private class ClientReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if ("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL".equals(intent.getAction())) {
					String dyPkgName = intent.getStringExtra("DY_PACKAGE");
					findPackageName(dyPkgName);
				}
			} catch (Exception e) {
				LogTool.w("PackageSniffer, client, error: " + e);
			}
		}
	}

	public void installClient(Context context) {
		if (mClientReceiver != null)
			return;

		mClientReceiver = new ClientReceiver();
		try {
			Context appContext = context.getApplicationContext();
			// The flag argument exists from API 33; RECEIVER_EXPORTED lets broadcasts from other
			// apps reach this receiver.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(mClientReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL"), Context.RECEIVER_EXPORTED);
			} else {
				appContext.registerReceiver(mClientReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_START_SIGNAL"));
			}
			LogTool.i("PackageSniffer, installClient on " + appContext.getPackageName());
		} catch (Exception e) {
			LogTool.w("PackageSniffer, installClient, error: " + e);
		}
	}

	public void installServer(Context context) {
		if (mServerReceiver != null)
			return;

		mServerReceiver = new ServerReceiver();
		try {
			Context appContext = context.getApplicationContext();
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				appContext.registerReceiver(mServerReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"), Context.RECEIVER_EXPORTED);
			} else {
				appContext.registerReceiver(mServerReceiver, new IntentFilter("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL"));
			}
			LogTool.i("PackageSniffer, installServer on " + appContext.getPackageName());
		} catch (Exception e) {
			LogTool.w("PackageSniffer, installServer, error: " + e);
		}
	}

	/**
	 * The broadcast names no target package, so any registered server may answer. Replies arrive
	 * asynchronously, so getPackageName called right after may still return null.
	 */
	public void sniff(Context context) {
		Intent sendIntent = new Intent();
		sendIntent.setAction("com.zallarix.pushservice.sdk.action.SERVICE_CONNECT_SIGNAL");
		sendIntent.putExtra("START_APPLICATION_PACKAGE_NAME", context.getPackageName());
		BroadcastUtil.sendBroadcast(context, sendIntent);
		LogTool.i("PackageSniffer, installed, request.");
	}

	private static final String PRIORITY_PACKAGE_NAME = "com.zallarix.pushdemo";

	/**
	 * For example, [x, priority] gives the priority package, [x, y] gives x, and an empty list
	 * gives null.
	 */
	public synchronized String getPackageName() {
		String pkgName = null;
		if (mPkgNameList.isEmpty()) {
			pkgName = null;
		} else {
			if (mPkgNameList.contains(PRIORITY_PACKAGE_NAME)) {
				pkgName = PRIORITY_PACKAGE_NAME;
			} else {
				pkgName = mPkgNameList.get(0);
			}
		}
		return pkgName;
	}

	/**
	 * Null and already-known names are ignored, so repeated replies add nothing.
	 */
	private synchronized void findPackageName(String pkgName) {
		LogTool.i("PackageSniffer, find, pkgName: " + pkgName);
		if (pkgName == null)
			return;
		if (mPkgNameList.contains(pkgName))
			return;
		mPkgNameList.add(pkgName);
	}

	/**
	 * Each receiver is unregistered on its own, and its field is cleared only when that succeeds.
	 */
	public void uninstall(Context context) {
		Context appContext = context.getApplicationContext();
		if (mClientReceiver != null) {
			try {
				appContext.unregisterReceiver(mClientReceiver);
				mClientReceiver = null;
			} catch (Exception e) {
				LogTool.w("PackageSniffer, uninstallClient, error: " + e);
			}
		}

		if (mServerReceiver != null) {
			try {
				appContext.unregisterReceiver(mServerReceiver);
				mServerReceiver = null;
			} catch (Exception e) {
				LogTool.w("PackageSniffer, uninstallServer, error: " + e);
			}
		}
	}
}
