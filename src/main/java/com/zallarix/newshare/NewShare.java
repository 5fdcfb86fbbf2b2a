/*
 * Shares text or an image from the current Unity activity to QQ or Weibo. Share stores the media
 * type and description in static fields, turns the image file into a Uri, then dispatches on
 * shareType to shareToQq or shareToWb. Those two methods read the static fields, so Share must run
 * before them. Every failure path shows an alert dialog instead of sharing.
 */
package com.zallarix.newshare;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.zallarix.implayer.zmshare.QqShare;
import com.zallarix.implayer.zmshare.WeiboShare;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class NewShare {

    /**
     * 1 means text and 2 means image; any other value makes the platform methods show the
     * wrong-media-type popup.
     */
    private static int shareMediaType;
    private static String shareDescription = "";
    /**
     * Only overwritten when Share resolves an image, so a type-2 call with an empty name keeps the
     * Uri from an earlier call. A failed lookup stores null, and the platform methods then reject
     * the image share.
     */
    private static Uri imgUri;

    /**
     * Holds the most recently created popup; each new popup replaces the reference.
     */
    private static AlertDialog dialog;

    /**
     * 0.传入的参数shareType:1,分享至qq平台；2,分享至微博平台；
     * 1.传入的参数shareMediaType:1,分享文字；2,分享图片。
     * 2.传入的参数desc：要分享的描述信息
     * 3.传入的参数tempImgFolder：临时图片所在文件夹
     * 4.传入的参数tempImgName：临时图片名称
     */
    public static void Share(int shareType, int shareMediaType, String desc, String tempImgFolder, String tempImgName) {

        NewShare.shareMediaType = shareMediaType;
        NewShare.shareDescription = desc;

        // An empty tempImgName skips the lookup; tempImgName must not be null, since equals is
        // called on it.
        if (shareMediaType == 2 && !tempImgName.equals("")) {
            // With folder "shots" and name "a.png" this resolves to <external files
            // dir>/shots/a.png. Existence is only logged, so a missing file still produces a Uri.
            File imgFile = new File(UnityPlayer.currentActivity.getExternalFilesDir(null) + "/" + tempImgFolder, tempImgName);
            Log.d("newshare", "文件是否存在：" + imgFile.exists());
            NewShare.imgUri = getShareUri(imgFile);
        }

        if (shareType == 1) {
            shareToQq();
        } else if (shareType == 2) {
            shareToWb();
        } else {
            showPopupView("未传入正确的分享类型！");
        }
    }

    private static Uri getShareUri(File file) {

        Uri uri=null;

        if (file == null)
            return null;

        /* 7.0及以上通过FileProvider获取文件Uri，
         * 不再使用Uri.fromFile(file)，
         * 而是FileProvider.getUriForFile(Context context, String authority, File file)
         * 第二个参数必需与AndroidManifest中provider的android:authorities保持一致*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FileProvider throws IllegalArgumentException for a file outside its configured
            // paths; the empty catch leaves uri null so the check below reports it.
            try {
                uri = NewShareFileProvider.getUriForFile(UnityPlayer.currentActivity, "com.zallarix.newshare.newShareFileprovider", file);
                Log.d("newshare", "当前系统：安卓7及以上");
            } catch (IllegalArgumentException e) {

            }
            if (uri == null) {
                showPopupView("获取图片路径失败！");
                return null;
            }
        } else {
            Log.d("newshare", "当前系统：安卓7以下");
            uri = Uri.fromFile(file);
        }
        Log.d("newshare", "指定的文件路径"+uri);
        return uri;
    }

    /**
     * 分享至qq
     */
    private static void shareToQq() {
        if (!QqShare.isQqInstall(UnityPlayer.currentActivity)) {
            showPopupView("请先安装QQ！");
        } else {
            // A text share needs only the description, while an image share also needs a non-null
            // imgUri.
            if (shareMediaType == 1) {
                QqShare.shareQqText(UnityPlayer.currentActivity, shareDescription);
            } else if (shareMediaType == 2 && imgUri != null) {
                QqShare.shareQqLocalImage(UnityPlayer.currentActivity, imgUri);
            } else {
                showPopupView("分享的媒体类型不正确！");
            }
        }
    }

    /**
     * 分享至微博
     */
    private static void shareToWb() {
        if (!WeiboShare.isWeiboInstall(UnityPlayer.currentActivity)) {
            showPopupView("请先安装微博！");
        } else {
            if (shareMediaType == 1) {
                WeiboShare.shareWeiboText(UnityPlayer.currentActivity, shareDescription);
            } else if (shareMediaType == 2 && imgUri != null) {
                WeiboShare.shareWeiboLocalImage(UnityPlayer.currentActivity, imgUri);
            } else {
                showPopupView("分享的媒体类型不正确！");
            }
        }
    }

    /**
     * The empty button listener relies on the dialog's default dismissal to close it.
     */
    private static void showPopupView(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(UnityPlayer.currentActivity);
        alertDialog.setTitle("提示");
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog = alertDialog.create();
        dialog.show();
    }
}
