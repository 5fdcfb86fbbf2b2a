/*
 * Static bridge that a Unity player calls to reach Android services, resolving every context
 * through UnityPlayer.currentActivity, so an activity must be current for any call to work. It
 * checks permissions, reads or copies files packaged in the assets, passes network queries on to
 * NativeNet, reads device and locale identifiers, and gathers installed app details through
 * NativeNormal. GetOAID is the only asynchronous member: its answer goes back as a
 * UnitySendMessage to an object named "NativeHelp" rather than as a return value.
 */
package com.zallarix.nativehelp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.zallarix.dyanonymousidsdk.DyAIDClient;
import com.zallarix.dyanonymousidsdk.IDyAIDCallBack;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class NativeHelp
{
	//权限相关
	public static boolean HasPermission(String permission) {
		// Uses the application context; when no IPC call is in progress, this checks the app's own
		// grant.
		return GetUnityActivity().getApplicationContext().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	// 文件相关
	public static boolean IsAssetsFile(String pathFile)
	{
		// The test is to open the asset and close it again at once; any IOException, including a
		// missing path, gives false.
		AssetManager am = GetUnityActivity().getAssets();
		InputStream fileIs;
		boolean isExistFile = false;

		try
		{
			fileIs = am.open(pathFile);
			if (fileIs != null)
			{
				fileIs.close();
				isExistFile = true;
			}
		}
		catch (IOException e)
		{
			isExistFile = false;
		}
	    return isExistFile;
	}

	/**
	 * Reads the whole asset into memory through a growing buffer; returns null when opening or
	 * reading fails, because the IOException is caught and only printed.
	 */
	public static byte[] LoadAssetsFile(String pathFile) throws Exception {
		AssetManager am = GetUnityActivity().getAssets();
		byte[] fileData = null;
		InputStream fileIs;

		try
		{
			fileIs = am.open(pathFile);
			if (fileIs != null)
			{
				ByteArrayOutputStream outData = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fileIs.read(buffer)) != -1)
				{
					outData.write(buffer, 0, len);
				}
				outData.close();
				fileIs.close();
				fileData = outData.toByteArray();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return fileData;
	}
	public static void CopyAssets(String oldPath, String newPath, boolean bReplace) {
		InputStream is = null;
		OutputStream os = null;
		try {
			// A non-empty listing is treated as a directory and each child is copied recursively
			// with "/" joined paths; an empty listing takes the single-file branch, so an empty
			// asset folder is opened as a file and any failure lands in the catch.
			String[] fileNames = GetUnityActivity().getAssets().list(oldPath);// 获取assets目录下的所有文件及目录名
			if (fileNames.length > 0) {// 如果是目录,递归调用
				File file = new File(newPath);
				file.mkdirs();// 如果文件夹不存在，则递归
				for (String fileName : fileNames) {
					CopyAssets(oldPath + "/" + fileName, newPath + "/" + fileName, bReplace);
				}
			} else {// 如果是文件
				is = GetUnityActivity().getAssets().open(oldPath);
				File newFile = new File(newPath);
				// When bReplace is false, an existing destination is left untouched and the asset
				// stream is closed before returning.
				if(newFile.exists() && !bReplace)
				{
					is.close();
					return;
				}
				if(!newFile.getParentFile().exists()){
					if(!newFile.getParentFile().mkdirs()){
						System.out.println("创建失败");
					}
				}
				os = new FileOutputStream(newFile);
				byte[] buffer = new byte[1024];
				int byteCount;
				while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取buffer字节
					os.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
				}
				os.flush();// 刷新缓冲区
				is.close();
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (is != null) is.close();
				if (os != null) os.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	// 网络相关
	public static String GetNetType() {
		return NativeNet.getNetType(GetUnityActivity().getApplicationContext());
	}
	public static String GetIp() {
		return NativeNet.getIPAddress(GetUnityActivity().getApplicationContext());
	}

	public static String GetMac() {
		return NativeNet.getMacAddress();
	}
	//设备信息
	public static String GetImei()
	{
		try
		{
			String imei = "";
			TelephonyManager tm = (TelephonyManager) GetUnityActivity().getApplication().getSystemService(Context.TELEPHONY_SERVICE);
			// Without READ_PHONE_STATE granted, the method returns "" without requesting it. With
			// it, API 26+ uses getImei and older releases getDeviceId, falling back to
			// Build.SERIAL when that is empty. Any exception also yields "".
			if (GetUnityActivity().getBaseContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					imei = tm.getImei();
				}
				else {
					imei = tm.getDeviceId();
				}
				if(imei != null && !imei.isEmpty())
				{
					return imei;
				}

				String serial = Build.SERIAL;
				if(serial != Build.UNKNOWN)
				{
					return serial;
				}
			}
			return "";
		}catch (Exception e)
		{
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			return "";
		}
	}
	public static String GetAndroidID() {
		return Settings.Secure.getString(GetUnityActivity().getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
	public static String GetSystemModel() {
		return android.os.Build.MODEL;
	}
	public static String GetDeviceBrand() {
		return android.os.Build.BRAND;
	}
	// 系统语言
	public static String GetLC() {
		// Joins the language and country codes with an underscore, so "en" and "US" give "en_US",
		// and a locale with no country gives "en_".
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		return language+"_"+country;
	}
	public static String GetBuildVersion() {
		return Build.ID;
	}
	// 应用相关
	public static String GetAppsTimeInfo(){
		// Returns the "&"-joined package list built by NativeNormal.
		PackageManager pm = GetUnityActivity().getPackageManager();
		return NativeNormal.GetAppsTimeInfo(pm);
	}
	// 获取Activity
	private static Activity GetUnityActivity() {
		return UnityPlayer.currentActivity;
	}
	
	//获取oaid
	public static void GetOAID()
	{
		// Both branches reply to the same GetOAIDCallBack method, and failure sends an empty
		// string, so the Unity side must read "" as no value.
		IDyAIDCallBack callBack = new IDyAIDCallBack() {
			@Override
			public void onSuccess(String oaid) {
				UnityPlayer.UnitySendMessage("NativeHelp", "GetOAIDCallBack",oaid);
			}

			@Override
			public void onFailed(Exception exception) {
				UnityPlayer.UnitySendMessage("NativeHelp", "GetOAIDCallBack", "");

			}
		};
		DyAIDClient.getAsync(UnityPlayer.currentActivity, callBack);
	}
}
