/*
 * Sends images, videos and text to a fixed set of other apps by building an explicit ACTION_SEND
 * intent aimed at one package and activity from the constants below, wrapped in a chooser. The
 * public share methods only pick a package/activity pair and delegate to shareImg, shareVideo or
 * shareText. Those validate input through checkArgs, turn the content into a shareable Uri or
 * extra, and launch the target. Videos arrive as bytes and are first written to the external cache
 * dir; images arrive as a file path. Every failure is reported only as a short toast through
 * toastOnUiThread, so each Context passed in must be an Activity, and nothing is returned to
 * callers.
 */
package com.zallarix.duoyioriginshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * com.zallarix.duoyioriginshare
 *
 * wx share
 * "com.tencent.mm"
 * "com.tencent.mm.ui.tools.ShareToTimeLineUI"
 * "com.tencent.mm.ui.tools.ShareImgUI"
 *
 * qq
 * "com.tencent.mobileqq"
 * "com.tencent.mobileqq.activity.JumpActivity"
 *
 * qzone
 * "com.qzone"
 * "com.qzonex.module.operation.ui.QZonePublishMoodActivity"
 * "com.qzonex.module.maxvideo.activity.QzonePublishVideoActivity"
 *
 * sina
 * "com.sina.weibo"
 * "com.sina.weibo.composerinde.ComposerDispatchActivity"
 *
 * facebook
 * "com.facebook.katana"
 * "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
 *
 */

public class OriginShareImgController {
    private static final int WX_SHARE_MIN_VERSION_CODE = 190;
    private static final String SHARE_TITLE = "";
    /**
     * Content kinds passed to checkArgs, used only to pick which empty-input toast to show.
     */
    private static final int SHARE_IMAGE = 0;
    private static final int SHARE_TEXT = 1;
    private static final int SHARE_VIDEO = 2;
    private static final String WX_PACKAGE_NAME = "com.tencent.mm";
    private static final String TIME_LINE_CLASS_NAME = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    private static final String WX_FRIEND_CLASS_NAME = "com.tencent.mm.ui.tools.ShareImgUI";
    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String QQ_FRIEND_CLASS_NAME = "com.tencent.mobileqq.activity.JumpActivity";
    private static final String QQ_ZONE_PACKAGE_NAME = "com.qzone";
    private static final String QQ_ZONE_CLASS_NAME = "com.qzonex.module.operation.ui.QZonePublishMoodActivity";
    private static final String QQ_ZONE_VIDEO_CLASS_NAME = "com.qzonex.module.maxvideo.activity.QzonePublishVideoActivity";
    private static final String SINA_PACKAGE_NAME = "com.sina.weibo";
    private static final String WEI_BO_CLASS_NAME = "com.sina.weibo.composerinde.ComposerDispatchActivity";
    private static final String FACEBOOK_PACKAGE_NAME = "com.facebook.katana";
    private static final String FACEBOOK_CLASS_NAME = "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias";

    /**
     * Returns false without any feedback when context or packageName is missing, and false with a
     * toast when shareStr is null or empty. The toast text depends on shareType: SHARE_IMAGE gets
     * the image-not-found string, and every other type, SHARE_VIDEO included, falls through to the
     * empty-text string. className is not inspected.
     */
    private static boolean checkArgs(final Context context, String shareStr, String packageName, String className, int shareType) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        } else if (TextUtils.isEmpty(shareStr)) {
            String toastStr = "";
            switch (shareType) {
                case SHARE_IMAGE:
                    toastStr = context.getString(R.string.share_img_not_found);//not found image
                    break;
                case SHARE_TEXT:
                default:
                    toastStr = context.getString(R.string.share_text_is_null);//text empty
                    break;
            }
            toastOnUiThread(context, toastStr);
            return false;
        }
        return true;
    }

    /**
     * Writes the bytes to a new .mp4 in the external cache dir, converts that file to a Uri and
     * starts the target activity with it as EXTRA_STREAM. Each call creates a new file, and the
     * file is left in the cache after sharing.
     */
    private static void shareVideo(final Context context, final byte[] data, String packageName, String className) {
        if (!checkArgs(context, String.valueOf(data), packageName, className, SHARE_VIDEO)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");

        // This is the check that rejects null or empty bytes. checkArgs receives
        // String.valueOf(data), which is "null" or an array description and so never empty.
        if (data == null || data.length == 0) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i("ScreenshotListener", "data is null");
            return;
        }
        Log.i("ScreenshotListener", "data length is " + data.length);

        // getExternalCacheDir returns null when external storage is unavailable, which ends the
        // share with a generic error.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i("ScreenshotListener", "data is null");
            return;
        }
        String shareFileDir = cacheDir.getAbsolutePath() + "/";
        // The name is "v" plus the current millisecond count, so a count of 12345 gives
        // v12345.mp4. Two calls within the same millisecond write to the same file.
        String fileName = ("v" + System.currentTimeMillis()) + ".mp4";
        File file = new File(shareFileDir + fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        // A failed write deletes the partial file above; this existence check is what stops the
        // share when the file could not be written.
        if (!file.exists()) {
            toastOnUiThread(context, context.getString(R.string.share_video_not_found));
            return;
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = getVideoContentUri(context, file);
        } else {
            Log.d("ScreenshotListener", "get uri by fromFile");
            uri = Uri.fromFile(file);
        }


        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The read grant lets the receiving app open the content URI without holding storage
        // permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        intent.setPackage(packageName);
        intent.setClassName(packageName, className);
        try {
            // The explicit intent is wrapped in a chooser. ActivityNotFoundException means the
            // target component is absent and yields the app-specific tip from getAppNoInstallTip;
            // any other failure yields a generic not-installed message.
            context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            toastOnUiThread(context, getAppNoInstallTip(context, packageName));
        } catch (Exception exception) {
            exception.printStackTrace();
            toastOnUiThread(context, context.getString(R.string.share_app_no_install));
        }
    }

    /**
     * The video entry points differ only in the package/activity pair they hand to shareVideo.
     */
    public static void shareVideoToWXFriend(final Context context, final byte[] data) {
        shareVideo(context, data, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    public static void shareVideoToQQZone(final Context context, final byte[] data) {
        shareVideo(context, data, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_VIDEO_CLASS_NAME);
    }

    public static void shareVideoToQQFriend(final Context context, final byte[] data) {
        shareVideo(context, data, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    public static void shareVideoToSinaWeiBo(final Context context, final byte[] data) {
        shareVideo(context, data, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }


    public static void shareVideoToFb(final Context context, final byte[] data) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("*/*");
        if (data == null || data.length == 0) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i("ScreenshotListener", "data is null");
            return;
        }
        Log.i("ScreenshotListener", "data length is " + data.length);

        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i("ScreenshotListener", "cacheDir is null");
            return;
        }
        String shareFileDir = cacheDir.getAbsolutePath() + "/";
        String fileName = ("v" + System.currentTimeMillis()) + ".mp4";
        File file = new File(shareFileDir + fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(data);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        if (!file.exists()) {
            toastOnUiThread(context, context.getString(R.string.share_video_not_found));
            return;
        }

        Uri uri = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the host app's package name plus ".fileprovider", e.g.
            // com.example.app.fileprovider for a host package com.example.app.
            String authority = context.getPackageName() + ".fileprovider";
            Log.i("ScreenshotListener", "authority " + authority);
            uri = MyFileProvider.getUriForFile(context, authority, file);
        } else {
            Log.d("ScreenshotListener", "get uri by fromFile");
            uri = Uri.fromFile(file);
        }

        if (uri == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            Log.i("ScreenshotListener", "uri is null");
            return;
        }
        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setPackage(FACEBOOK_PACKAGE_NAME);
        intent.setClassName(FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
        try {
            context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            toastOnUiThread(context, getAppNoInstallTip(context, FACEBOOK_PACKAGE_NAME));
        } catch (Exception exception) {
            exception.printStackTrace();
            toastOnUiThread(context, context.getString(R.string.share_app_no_install));
        }

    }

    /**
     * Resolves a video file to a content URI in up to three tries, each made only while uri is
     * still null. First it looks up an existing MediaStore row whose DATA column equals the
     * absolute path. Next it inserts a new row holding that path. Last it asks MyFileProvider.
     * Exceptions in the first two tries are printed and fall through to the next try.
     */
    private static Uri getVideoContentUri(Context context, File videoFile) {
        String filePath = videoFile.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID},
                MediaStore.Video.Media.DATA + "=?",
                new String[]{filePath}, null);
        Uri uri = null;
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor
                            .getColumnIndex(MediaStore.MediaColumns._ID));
                    Uri baseUri = Uri.parse("content://media/external/video/media");
                    uri = Uri.withAppendedPath(baseUri, "" + id);
                }
                // The cursor is closed on both the success path and the exception path.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                cursor.close();
            }
        }

        if (uri == null) {
            try {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, filePath);
                uri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            Log.i("ScreenshotListener", "getVideoContentUri by cursor " + uri.toString());
        }
        if (uri == null) {
            //get uri by file provider
            String authority = context.getPackageName() + ".fileprovider";
            Log.i("ScreenshotListener", "authority " + authority);
            uri = MyFileProvider.getUriForFile(context, authority, videoFile);
        }
        return uri;
    }

    /**
     * Takes an existing image path rather than bytes; the path must name a regular file. How the
     * Uri is produced depends on the API level and on whether the target is TIME_LINE_CLASS_NAME.
     */
    private static void shareImg(final Context context, String fileName, String packageName, String className) {
        if (!checkArgs(context, fileName, packageName, className, SHARE_IMAGE)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");

        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            toastOnUiThread(context, context.getString(R.string.share_img_not_found));
            return;
        }
        Uri uri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On API 24+, the timeline target gets the image copied into MediaStore via
                // insertImage under the title screenshot.jpg. Every other target gets a
                // file-provider URI for the original path.
                if (packageName.equals(WX_PACKAGE_NAME) && className.equals(TIME_LINE_CLASS_NAME)) {
                    String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "screenshot.jpg", null);
                    uri = inserted == null ? null : Uri.parse(inserted);
                } else {
                    String authority = context.getPackageName() + ".fileprovider";
                    Log.i("ScreenshotListener", "authority " + authority);
                    uri = MyFileProvider.getUriForFile(context, authority, new File(fileName));
                }
            } else {
                // Below API 24, the timeline target gets a MediaStore copy only when the
                // lowercased path lacks "sdcard". For example, /sdcard/a.jpg is sent as a file
                // URI, while /storage/x/a.jpg goes through insertImage.
                String lowerPath = fileName.toLowerCase();
                if (className.equals(TIME_LINE_CLASS_NAME) && !lowerPath.contains("sdcard")) {
                    String inserted = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), "screenshot.jpg", null);
                    uri = inserted == null ? null : Uri.parse(inserted);
                    Log.d("ScreenshotListener", "get uri by MediaStore insertImage");
                } else {
                    Log.d("ScreenshotListener", "get uri by fromFile");
                    uri = Uri.fromFile(file);
                }
            }

        } catch (FileNotFoundException e) {
            // insertImage throws FileNotFoundException when it cannot read the path. uri then
            // stays null, as it does when insertImage returns null, and the check below shows the
            // generic error.
            e.printStackTrace();
            Log.e("ScreenshotListener", e.toString());
        }

        if (uri == null) {
            toastOnUiThread(context, context.getString(R.string.share_error));
            return;
        }

        intent.putExtra(Intent.EXTRA_STREAM, uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setClassName(packageName, className);
        try {
            context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            toastOnUiThread(context, getAppNoInstallTip(context, packageName));
        } catch (Exception exception) {
            exception.printStackTrace();
            toastOnUiThread(context, context.getString(R.string.share_app_no_install));
        }
    }


    /**
     * The text travels in EXTRA_TEXT, so no file or URI handling is needed and checkArgs is the
     * only guard.
     */
    private static void shareText(final Context context, String shareText, String packageName, String className) {

        if (!checkArgs(context, shareText, packageName, className, SHARE_TEXT)) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage(packageName);
        intent.setClassName(packageName, className);
        try {
            context.startActivity(Intent.createChooser(intent, SHARE_TITLE));
        } catch (android.content.ActivityNotFoundException anfe) {
            anfe.printStackTrace();
            toastOnUiThread(context, getAppNoInstallTip(context, packageName));
        } catch (Exception exception) {
            exception.printStackTrace();
            toastOnUiThread(context, context.getString(R.string.share_app_no_install));
        }
    }


    /**
     * Maps a package name to its own not-installed string in two steps, first to an index and then
     * to a resource. For example, QQ_PACKAGE_NAME gives index 1 and then share_qq_uninstall. Any
     * other name stays at -1 and gets share_app_no_install. A null context or empty name returns
     * the empty tip, and the isEmpty check also keeps a null name out of the string switch, which
     * would throw.
     */
    private static String getAppNoInstallTip(Context context, String appName) {
        String shareTip = "";
        if (context == null || TextUtils.isEmpty(appName)) {
            return shareTip;
        }
        int index = -1;
        switch (appName) {
            case WX_PACKAGE_NAME:
                index = 0;
                break;
            case QQ_PACKAGE_NAME:
                index = 1;
                break;
            case SINA_PACKAGE_NAME:
                index = 2;
                break;
            case QQ_ZONE_PACKAGE_NAME:
                index = 3;
                break;
            case FACEBOOK_PACKAGE_NAME:
                index = 4;
                break;
        }
        switch (index) {
            case 0:
                shareTip = context.getString(R.string.share_wx_uninstall);
                break;
            case 1:
                shareTip = context.getString(R.string.share_qq_uninstall);
                break;
            case 2:
                shareTip = context.getString(R.string.share_wb_uninstall);
                break;
            case 3:
                shareTip = context.getString(R.string.share_qq_zone_uninstall);
                break;
            case 4:
                shareTip = context.getString(R.string.share_facebook_uninstall);
                break;
            default:
                shareTip = context.getString(R.string.share_app_no_install);
                break;
        }
        return shareTip;
    }

    /**
     * Casts context to Activity, so any other Context fails with ClassCastException. Posting
     * through runOnUiThread lets callers on any thread show the toast.
     */
    private static void toastOnUiThread(final Context context, final String toastStr) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Puts the text on the system clipboard. From HONEYCOMB on it uses the framework
     * ClipboardManager, and below that the older android.text.ClipboardManager. The copy_to_clip
     * toast is shown in both branches, including when the newer branch caught an exception.
     */
    private static void copyText(Context cxt, String text) {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            try {
                ClipboardManager clip = (ClipboardManager) cxt
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("share text ", text);
                clip.setPrimaryClip(clipData);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) cxt
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
        }
        toastOnUiThread(cxt, cxt.getString(R.string.copy_to_clip));
    }

    /**
     * Returns a hard-coded version string for this sharing code.
     */
    public static String getSDKVersion() {
        return "1.1.0";
    }

    /**
     * The image entry points pass the caller's path through unchanged. Only shareImageToWXTimeLine
     * reaches the MediaStore branches in shareImg.
     */
    public static void shareImageToWXFriend(final Context context, String fileName) {
        shareImg(context, fileName, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    public static void shareImageToWXTimeLine(final Context context, String fileName) {
        shareImg(context, fileName, WX_PACKAGE_NAME, TIME_LINE_CLASS_NAME);
    }

    public static void shareImageToQQFriend(final Context context, String fileName) {
        shareImg(context, fileName, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    public static void shareImageToQQZone(final Context context, String fileName) {
        shareImg(context, fileName, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_CLASS_NAME);
    }

    public static void shareImageToSinaWeiBo(final Context context, String fileName) {
        shareImg(context, fileName, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    public static void shareImageToFaceBook(final Context context, String fileName) {
        shareImg(context, fileName, FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
    }

    /**
     * The text entry points differ only in the package/activity pair passed to shareText.
     */
    public static void shareTextToWXFriend(final Context context, String text) {
        shareText(context, text, WX_PACKAGE_NAME, WX_FRIEND_CLASS_NAME);
    }

    public static void shareTextToQQFriend(final Context context, String text) {
        shareText(context, text, QQ_PACKAGE_NAME, QQ_FRIEND_CLASS_NAME);
    }

    public static void shareTextToQQZone(final Context context, String text) {
        shareText(context, text, QQ_ZONE_PACKAGE_NAME, QQ_ZONE_CLASS_NAME);
    }

    public static void shareTextToSinaWeiBo(final Context context, String text) {
        shareText(context, text, SINA_PACKAGE_NAME, WEI_BO_CLASS_NAME);
    }

    /**
     * Launches the share first and then always copies the text and toasts copy_to_clip, whether or
     * not shareText actually started the target.
     */
    public static void shareTextToFaceBook(final Context context, String text) {
        shareText(context, text, FACEBOOK_PACKAGE_NAME, FACEBOOK_CLASS_NAME);
        copyText(context, text);
    }
}
