/*
 * Static helpers that launch the web and photo activities with explicit Intents. The callback
 * overloads first store the caller's callback in static fields of MainApp or SysImagePickerHelper,
 * so the launched screen can find it later. Every launch goes through switchToActivityGen, which
 * starts the activity and applies a slide-in animation. The receiving activities read the extras
 * stored under "key_url", "key_head", "key_enter", "max_num", "from", "index", "type" and "urls".
 */
package com.renletra.activity;

import android.app.Activity;
import android.content.Intent;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.misc.OnWebCallBack;
import com.renletra.misc.OnWebViewCloseCallBack;
import com.renletra.misc.OnWebViewSelectBitmapCallBack;
import com.renletra.misc.SysImagePickerHelper;

import java.util.ArrayList;

public class ActivitySwitcher {

    /**
     * Passed as the "key_enter" extra.
     */
    public static final int ENTER_PATTERN_INNER = 0;
    public static final int ENTER_PATTERN_OUTER = 1;

    public static void switchToWithInputWebActivity(Activity from, String url,
                                                    OnWebViewCloseCallBack onWebViewCloseCallBack) {
        // The callback is held in a static field in MainApp, so a later launch replaces the
        // earlier callback.
        MainApp.setWebCloseCallBack(onWebViewCloseCallBack);
        switchToWithInputWebActivity(from, url, ENTER_PATTERN_INNER);
    }

    public static void switchToWithInputWebActivity(Activity from, String url,
                                                    OnWebCallBack onWebCallBack) {
        // This overload sets the general web callback and leaves the close callback as it was.
        MainApp.setWebCallback(onWebCallBack);
        switchToWithInputWebActivity(from, url, ENTER_PATTERN_INNER);
    }

    public static void switchToWithInputWebActivity(Activity from, String url,
                                                    OnWebViewCloseCallBack onWebViewCloseCallBack, int from_pattern) {
        MainApp.setWebCloseCallBack(onWebViewCloseCallBack);

        switchToWithInputWebActivity(from, url, from_pattern);
    }

    public static void switchToWithInputWebActivity(Activity from, String url, int from_pattern) {

        Intent intent = new Intent();
        intent.setClass(from, WithInputToolWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_head", false);
        intent.putExtra("key_enter", from_pattern);

        switchToActivityGen(from, intent);
    }

    /**
     * Unlike the other overloads, this one sets no "key_enter" extra, so the target falls back to
     * whatever default it reads when the extra is absent.
     */
    public static void switchToWithInputWebActivity(Activity mainActivity, String url, boolean isHead) {

        Intent intent = new Intent();
        intent.setClass(mainActivity, WithInputToolWebActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_head", isHead);

        switchToActivityGen(mainActivity, intent);
    }

    public static void switchBackToWithInputWebActivity(Activity mainActivity) {

        Intent intent = new Intent();
        intent.setClass(mainActivity, WithInputToolWebActivity.class);
        // With CLEAR_TOP and SINGLE_TOP together, an existing instance in the task has the
        // activities above it finished. That instance then gets this intent through onNewIntent
        // instead of being recreated, with "key_photo" set to true.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("key_photo", true);
        switchToActivityGen(mainActivity, intent);
    }

    public static void switchToPhotoAlbumActivity(Activity fromActivity,
                                                  OnWebViewSelectBitmapCallBack bitmapCallBack, int num) {
        // The global flag chooses between the system picker and the built-in album. Each path
        // stores the callback in its own static holder.
        if (MainApp.mUseSysImagePicker) {
            SysImagePickerHelper.setBitmapCallback(bitmapCallBack);
            SysImagePickerHelper.switchSysImagePicker(fromActivity, num, SysImagePickerHelper.REQUEST_GAME_CHOOSE_PIC);
        } else {
            MainApp.setWebBitmapCallBack(bitmapCallBack);
            // Marked as coming from H5, so the album treats the caller as the web page.
            switchToPhotoAlbumActivity(fromActivity, num, true);
        }
    }

    public static void switchToPhotoAlbumActivity(Activity fromActivity, int num, boolean isFromH5) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, PhotoAlbumActivity.class);
        intent.putExtra("max_num", num);
        intent.putExtra("from", isFromH5);
        switchToActivityGen(fromActivity, intent);
    }

    public static void switchToPhotoSelectActivity(Activity fromActivity, int num, boolean isFromH5) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, PhotoSelectActivity.class);
        intent.putExtra("max_num", num);
        intent.putExtra("from", isFromH5);
        switchToActivityGen(fromActivity, intent);
    }

    public static void switchToPhotoPreviewActivity(Activity fromActivity, int index, int type, boolean isFromH5) {

        Intent intent = new Intent();
        intent.setClass(fromActivity, PhotoPreviewActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("type", type);
        intent.putExtra("from", isFromH5);
        switchToActivityGen(fromActivity, intent);
    }

    public static void switchToPhotoPreviewActivity(Activity fromActivity, int index, ArrayList<String> list, boolean isFromH5) {
        Intent intent = new Intent();
        intent.setClass(fromActivity, PhotoPreviewActivity.class);
        intent.putExtra("index", index);
        // The URL-list variant always sends type 3 together with the list, while the other
        // overload lets the caller pick the type.
        intent.putExtra("type", PhotoPreviewActivity.TYPE_WEB_PREVIEW);

        intent.putStringArrayListExtra("urls", list);

        intent.putExtra("from", isFromH5);
        switchToActivityGen(fromActivity, intent);
    }

    private static void switchToActivityGen(Activity from, Intent to) {
        // overridePendingTransition only affects the transition started by the immediately
        // preceding startActivity, so it must follow that call directly.
        from.startActivity(to);
        from.overridePendingTransition(R.anim.sdk_base_slide_right_in, R.anim.sdk_base_slide_remain);
    }

}
