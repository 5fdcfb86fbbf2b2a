/*
 * Copies a media file, given either as a path or as a byte array, into the shared DCIM area
 * through MediaStore so that it appears in the device gallery. Both insertMediaStore overloads
 * build the same ContentValues. On API 29 and later they set a path under DCIM relative to the
 * volume and mark the row pending until the bytes are written, then clear the pending flag. On
 * older releases they create the album folder, pick a free file name by probing with
 * queryMediaImage28, store the absolute DATA path and afterwards send a media scanner broadcast.
 * writeStreamToStream does the byte copy for both, and the static isTest flag set by OpenDebugTest
 * only adds debug logging.
 */
package com.zallarix.nativegallery;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

public class NativeGallery{

	private static String LogTag = "[NativeGallery]";
	private static boolean isTest = false;
	/**
	 * Created on the first GetInstance call; every other member is static, so the instance holds
	 * no state of its own.
	 */
	static NativeGallery _instance = null;
	public static NativeGallery GetInstance()
	{
		if(_instance == null)
		{
			_instance = new NativeGallery();
		}
		return _instance;
	}

	/**
	 * True below API 29, the releases on which insertMediaStore creates folders itself and writes
	 * an absolute DATA path; from 29 on it uses the relative-path route instead.
	 */
	public static boolean  IsNeedApplyPermission(){
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
	}
	public static void OpenDebugTest(boolean isOpen){
		isTest = isOpen;
	}
	/**
	 * Asks the system media scanner to index one path, with no MIME type and no completion
	 * callback.
	 */
	public static void MediaScanFile(Context context,String filePath){
		MediaScannerConnection.scanFile(context, new String[] { filePath }, null, null);
	}
	
	/**
	 * Returns true only when a row was inserted and every byte of filePath was copied into it;
	 * fileType 1 targets the image collection, 2 the video collection, and any other value returns
	 * false before anything is inserted.
	 */
	public static boolean insertMediaStore(Context context,String filePath,String albumName,String newFileName,int fileType) {
		if(isTest){
			String logStr = "insertMediaStore: \n"
					+"filePath:"+filePath+"\n"
					+"album:"+albumName+"\n"
					+"newFileName:"+newFileName+   "\n"
					+"mediaType:"+fileType   +"\n";
			Log.d(LogTag, logStr);
		}
		File file = new File(filePath);
		if (!file.exists()) {
			Log.e(LogTag, "insertMediaStore: origin file is not exists!" );
			return false;
		}
		ContentResolver resolver = context.getContentResolver();

		String extension = "";
		// The extension is everything after the last dot of the whole path, so "pics/shot.PNG"
		// gives "PNG", lowercased to "png" for the MIME lookup; a path with no dot leaves it empty
		// and mime stays null.
		int exIndex = filePath.lastIndexOf(".");
		if (exIndex >= 0) {
			extension = filePath.substring(exIndex + 1);
		}

		String mime = null;
		if (extension.length() > 0) {
			mime = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.ENGLISH));
		}
		
		Log.d(LogTag, "insertMediaStore: " + mime);
		
		Uri external;
		if (fileType == 1) {
			external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		} else if (fileType == 2) {
			external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		} else {
			Log.e(LogTag, "insertMediaStore: unknown type");
			return false;
		}
		//照片存放的目录
		File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		ContentValues values = new ContentValues();

		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);

		long currentTime = System.currentTimeMillis();
		values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);
		
		//如果没指定文件名，就用时间戳
		if(newFileName == null || newFileName.trim().isEmpty())
		{
			// A blank or missing name is replaced by the current time in milliseconds, and the
			// extension is appended later.
			newFileName = "" + System.currentTimeMillis();
		}
		
		// The location is given relative to the volume, so album "Trip" gives "DCIM/Trip", and
		// IS_PENDING=1 keeps the new row hidden from other apps until the flag is cleared after
		// writing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String relativePath = Environment.DIRECTORY_DCIM;
			//如果指定目录就把目录加进去
			if (albumName != null && !albumName.trim().isEmpty()) {
				relativePath += File.separator + albumName;
			}
			
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName + "." + extension);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
			values.put(MediaStore.MediaColumns.IS_PENDING,1);
		} else {
			if (albumName != null && !albumName.trim().isEmpty()) {
				dcimDir = new File(dcimDir, albumName);
			}
			// Before API 29 the app creates the album directory itself; if mkdirs fails the method
			// returns false with nothing inserted.
			if (!dcimDir.exists()) {
				if (!dcimDir.mkdirs()) {
					Log.e(LogTag, "insertMediaStore: can't create Pictures directory");
					return false;
				}
			}
			
			File newFile = new File(dcimDir, newFileName + "." + extension);
			Uri newUri = queryMediaImage28(resolver, newFile.getAbsolutePath(), external);
			// Probes "name.ext", then "name (1).ext", "name (2).ext" and so on, until
			// queryMediaImage28 finds neither a readable file nor a MediaStore row at that path,
			// so an existing item is never reused.
			int i = 1;
			while(newUri != null) {
				newFile = new File(dcimDir, newFileName + " (" + (i++) + ")." + extension);
				newUri = queryMediaImage28(resolver, newFile.getAbsolutePath(), external);
			}
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFile.getName());
			values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
		}
		
		Uri uri = null;
		try
		{
			// The provider creates the row and returns its content Uri, which is then opened for
			// writing, so the provider decides where the bytes land.
			uri = resolver.insert(external, values);
			if(isTest){
				Log.d(LogTag, "insertMediaStore: insert = " + uri);
			}
			OutputStream os = resolver.openOutputStream(uri);
			InputStream is = new FileInputStream(file);
			
			// writeStreamToStream closes both streams whether or not the copy succeeds.
			if (!writeStreamToStream(is, os))
			{
				Log.e(LogTag, "insertMediaStore: writeFileToStream failed");
				resolver.delete(uri, null, null);
				return false;
			}
		}catch (Exception e)
		{
			Log.e(LogTag, "insertMediaStore: ", e);
			if (uri != null) {
				resolver.delete(uri, null, null);
			}
			return false;
		}

		values = new ContentValues();

		// Once the bytes are written, API 29+ clears IS_PENDING to publish the item; older
		// releases instead broadcast a scan request for the new Uri.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.IS_PENDING,0);
			resolver.update(uri, values, null, null);
		}else{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
		}
		return true;
	}
	/**
	 * Follows the same flow as the path overload, but the bytes come from memory and the format is
	 * fixed by fileType instead of being looked up: 1 is stored as image/jpeg with extension
	 * "jpeg", 2 as video/mp4 with "mp4". A null array returns false at once.
	 */
	public static boolean insertMediaStore(Context context,byte[] fileSource,String albumName,String newFileName,int fileType) {
		Log.d(LogTag, "insertMediaStore: byte");
		if (fileSource == null) {
			Log.e(LogTag, "insertMediaStore: fileSource is null!" );
			return false;
		}
		ContentResolver resolver = context.getContentResolver();
		String mime = null;
		String extension = null;
		Uri external = null;
		if (fileType == 1) {
			external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			mime = "image/jpeg";
			extension = "jpeg";
		} else if (fileType == 2) {
			external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			mime = "video/mp4";
			extension = "mp4";
		} else {
			Log.e(LogTag, "insertMediaStore: unknown type");
			return false;
		}
		
		//照片存放的目录
		File dcimDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		ContentValues values = new ContentValues();
		
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime);

		long currentTime = System.currentTimeMillis();
		values.put(MediaStore.MediaColumns.DATE_ADDED, currentTime);
		values.put(MediaStore.MediaColumns.DATE_MODIFIED, currentTime);

		//如果没指定文件名，就用时间戳
		if(newFileName == null || newFileName.trim().isEmpty())
		{
			newFileName = "" + System.currentTimeMillis();
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			String relativePath = Environment.DIRECTORY_DCIM;
			//如果指定目录就把目录加进去
			if (albumName != null && !albumName.trim().isEmpty()) {
				relativePath += File.separator + albumName;
			}

			values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName + "." + extension);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
			values.put(MediaStore.MediaColumns.IS_PENDING,1);
		} else {
			if (albumName != null && !albumName.trim().isEmpty()) {
				dcimDir = new File(dcimDir, albumName);
			}
			if (!dcimDir.exists()) {
				if (!dcimDir.mkdirs()) {
					Log.e(LogTag, "insertMediaStore: can't create Pictures directory");
					return false;
				}
			}

			File newFile = new File(dcimDir, newFileName + "." + extension);
			Uri newUri = queryMediaImage28(resolver, newFile.getAbsolutePath(), external);
			int i = 1;
			while(newUri != null) {
				newFile = new File(dcimDir, newFileName + " (" + (i++) + ")." + extension);
				newUri = queryMediaImage28(resolver, newFile.getAbsolutePath(), external);
			}
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, newFile.getName());
			values.put(MediaStore.MediaColumns.DATA, newFile.getAbsolutePath());
		}

		Uri uri = null;
		try
		{
			uri = resolver.insert(external, values);
			if(isTest){
				Log.d(LogTag, "insertMediaStore: insert = " + uri);
			}
			// The copy loop ends after exactly fileSource.length bytes; an empty array inserts a
			// row with no content.
			InputStream is = new ByteArrayInputStream(fileSource);
			OutputStream os = resolver.openOutputStream(uri);

			if (!writeStreamToStream(is, os))
			{
				Log.e(LogTag, "insertMediaStore: writeBytesToStream failed");
				resolver.delete(uri, null, null);
				return false;
			}
		}catch (Exception e)
		{
			Log.e(LogTag, "insertMediaStore: ", e);
			if (uri != null) {
				resolver.delete(uri, null, null);
			}
			return false;
		}

		values = new ContentValues();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			values.put(MediaStore.MediaColumns.IS_PENDING,0);
			resolver.update(uri, values, null, null);
		}else{
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
			context.sendBroadcast(intent);
		}
		return true;
	}

	/**
	 * A non-null result means the absolute path is taken, either by a readable file on disk (a
	 * file Uri) or by a MediaStore row whose DATA equals the path (a content Uri with that row's
	 * id); null means the name is free. On API 29+ it always returns null, and the shown callers
	 * reach it only below 29.
	 */
	private static Uri queryMediaImage28(ContentResolver resolver, String filePath, Uri collection) {
		if(isTest){
			Log.d(LogTag, "queryMediaImage28: " + filePath);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			return null;
		}
		File file = new File(filePath);
		if (file.canRead() && file.exists()) {
			if(isTest){
				Log.d(LogTag, "queryMediaImage28: " + filePath + " exists");
			}
			return Uri.fromFile(file);
		}

		// Matches the DATA column exactly against the absolute path within the given collection;
		// only the first matching row is used.
		Cursor cursor = resolver.query(collection, new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
				MediaStore.Images.Media.DATA + " == ?", new String[]{filePath}, null);
		try {
			if (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				Uri contentUri = ContentUris.withAppendedId(collection, id);
				if(isTest){
					Log.d(LogTag, "queryMediaImage28: " + filePath + " exists, uri: " + contentUri);
				}
				return contentUri;
			}
		}finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.d(LogTag, "queryMediaImage28: newFileName is valid");
		return null;
	}
	
	
	
	/**
	 * Copies in 1024-byte chunks until read returns 0 or less, then closes both streams. It
	 * returns false only when an IOException is thrown during the copy or the first close; errors
	 * from the repeated closes in finally are only logged.
	 */
	private static boolean writeStreamToStream(InputStream is,OutputStream os)
	{
		try
		{
			byte[] buf = new byte[1024];
			int len = 0;

			while ((len = is.read(buf)) > 0)
			{
				os.write(buf, 0, len);
			}

			is.close();
			os.close();
		}
		catch (IOException e)
		{
			Log.e(LogTag, "WriteFileToStream: ", e);
			return false;
		}
		finally
		{
			try
			{
				if (is != null)
				{
					is.close();
				}
				if (os != null)
				{
					os.close();
				}
			}
			catch (IOException e)
			{
				Log.e(LogTag, "WriteFileToStream: ", e);
			}

		}
		return true;
	}
}
