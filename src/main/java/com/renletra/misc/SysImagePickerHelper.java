/*
 * Launches the platform's image picker and sends the chosen images to one of three consumers when
 * the activity result comes back. switchSysImagePicker builds an intent suited to the API level,
 * stores the clamped selection limit and raises a static flag. Each result handler returns early
 * unless that flag is set and clears it first, so only the first handler called after a launch
 * does any work. OnResultWhenFileChooseReply passes base64 data strings to the page's replyc2web
 * function, OnResultWhenFooterChoosePicReply feeds URIs to the PhotoSelectListMgr, and
 * onActivityResult hands URI strings to the registered callback. All state is static, so only one
 * pick can be pending at a time.
 */
package com.renletra.misc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.obj.ImageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统图片选择工具类
 */
public class SysImagePickerHelper {
    public static final String TAG = "SysImagePickerHelper";
    /**
     * Used only by onActivityResult for REQUEST_GAME_CHOOSE_PIC results and cleared after each
     * such result, so it must be set again before every launch.
     */
    private static OnWebViewSelectBitmapCallBack sBitmapCallback;
    /**
     * Caps how many returned items each handler reads: every result loop stops at index
     * sPickMaxNum - 1, and items beyond that are ignored.
     */
    private static int sPickMaxNum = 1;
    /**
     * Set only after startActivityForResult returns without throwing, and cleared by the first
     * handler that runs, so a result is processed at most once per launch.
     */
    private static boolean isOpenSysImagePicker;
    /**
     * onActivityResult acts only on results carrying this request code.
     */
    public static final int REQUEST_GAME_CHOOSE_PIC = 24813;

    /**
     * 启动系统图片选择
     *
     * @param activity
     * @param pickMaxNum 最大选择数
     * @param requestCode
     */
    public static void switchSysImagePicker(Activity activity, int pickMaxNum, int requestCode) {
        CCLog.d(TAG, "switch Sys Image Picker maxNum1:" + pickMaxNum + ";" + requestCode, true);
        // Zero or negative limits become 1, so the result loops always read at least the first
        // item.
        if (pickMaxNum < 1) {
            pickMaxNum = 1;
        }
        sPickMaxNum = pickMaxNum;
        try {
            Intent intent;
            // Android 13 and later use the system photo picker, Android 10 to 12 use a content
            // chooser aimed at the external images collection, and older releases use the plain
            // pick action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                intent = new Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            } else {
                intent = new Intent(Intent.ACTION_PICK);
            }
            intent.setType("image/*");
            // Multiple selection is requested only when more than one image is allowed. On 13 and
            // later, the value sent and stored is the smaller of the request and the picker's own
            // maximum; a request for 20 against a maximum of 10 stores 10.
            if (pickMaxNum > 1) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, sPickMaxNum = Math.min(pickMaxNum, MediaStore.getPickImagesMaxLimit()));
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // This flag carries no count, which is why the cap is applied when the results
                    // are read.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                }
            }
            activity.startActivityForResult(intent, requestCode);
            // A launch that throws never reaches this line, so the handlers cannot be armed by a
            // failed launch.
            isOpenSysImagePicker = true;
        } catch (Exception e) {
            CCLog.e(TAG, "go sys image picker fail:" + e.getMessage(), true);
            // A missing or failing picker app is reported with a short toast instead of an
            // exception.
            Toast.makeText(activity, activity.getString(R.string.web_sdk_intent_sys_app_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 通用回调
     *
     * @param resultCode
     * @param data
     * @param activity
     * @param webview
     */
    public static void OnResultWhenFileChooseReply(final int resultCode, final Intent data, final Activity activity
            , final WebView webview) {
        if (!isOpenSysImagePicker) {
            return;
        }

        // Cleared before any work, so an exception later in the method cannot cause the same
        // result to be handled again.
        isOpenSysImagePicker = false;
        CCLog.d(TAG, "On Result When File Choose Reply", true);
        // Cancelled picks send nothing to the page, so replyc2web is not called at all.
        if (resultCode == Activity.RESULT_OK) {

            JSONObject resultObj = new JSONObject();
            try {
                JSONArray uriEncodeArray = new JSONArray();
                // Multiple picks arrive in ClipData, which takes priority when it has items, and a
                // single pick falls back to getData. Example: 5 clip items with sPickMaxNum 3
                // encode only items 0, 1 and 2.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && data != null && null != data.getClipData() && data.getClipData().getItemCount() > 0) {
                    CCLog.d(TAG, "data clip data item count is " + data.getClipData().getItemCount(), true);
                    for (int i = 0; i < data.getClipData().getItemCount()
                            && i <= (sPickMaxNum - 1)
                            ; i++) {
                        final String uriEncode = getUriEncode(activity, data.getClipData().getItemAt(i).getUri());
                        // Images that fail to decode yield an empty string and are skipped, so the
                        // array can be shorter than the selection or even empty.
                        if (!TextUtils.isEmpty(uriEncode)) {
                            uriEncodeArray.put(uriEncode);
                        }
                    }
                } else if (null != data && null != data.getData()) {
                    final Uri uri = data.getData();
                    CCLog.i(TAG, "single select pic :" + uri);
                    final String uriEncode = getUriEncode(activity, uri);
                    if (!TextUtils.isEmpty(uriEncode)) {
                        uriEncodeArray.put(uriEncode);
                    }
                } else {
                    CCLog.i(TAG, "select pic fail", true);
                }
                // If an exception is thrown before this line, the "images" key is never added and
                // the page receives an empty JSON object.
                resultObj.put("images", uriEncodeArray);
            } catch (Exception e) {
                CCLog.d(TAG, "When File Choose Reply fail:" + e.getMessage(), true);
            }

            try {
                // The JSON text is placed inside single quotes in a script call. It is run with
                // evaluateJavascript on KitKat and later, and through a javascript: URL before
                // that.
                final String jsContent = resultObj.toString();
                CCLog.d(TAG, "start to Reply", true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webview.evaluateJavascript("replyc2web('" + jsContent + "')",
                            null);
                } else {
                    webview.loadUrl("javascript:replyc2web('" + jsContent + "')");
                }
            } catch (OutOfMemoryError e) {
                // The base64 strings can be large. An out-of-memory error here drops the reply
                // after asking for garbage collection.
                System.gc();
                CCLog.d(TAG, "OOM When File Choose Reply", false);
            } catch (Exception e) {
                CCLog.e(TAG, "fail When File Choose Reply:" + e.getMessage(), false);
            }
        }
    }

    /**
     * webview通用，通过mgr来处理选图回调
     *
     * @param resultCode
     * @param data
     * @param activity
     * @param webview
     */
    public static void OnResultWhenFooterChoosePicReply(final int resultCode, final Intent data, final Activity activity
            , final WebView webview) {
        if (!isOpenSysImagePicker) {
            return;
        }

        isOpenSysImagePicker = false;
        CCLog.d(TAG, "On Result When Footer Choose Reply", true);
        if (resultCode == Activity.RESULT_OK) {
            try {
                // Each URI is wrapped in an ImageItem whose path is the URI's path component.
                // confirmSelect runs once after all items are added, and the selecting list is
                // then emptied so the next pick starts clean.
                final PhotoSelectListMgr listManager = MainApp.getInstance().getPhotoSelectListMgr();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && data != null && null != data.getClipData() && data.getClipData().getItemCount() > 0) {
                    CCLog.d(TAG, "data clip data item count is " + data.getClipData().getItemCount(), true);
                    for (int i = 0; i < data.getClipData().getItemCount()
                            && i <= (sPickMaxNum - 1)
                            ; i++) {
                        Uri uri= data.getClipData().getItemAt(i).getUri();
                        ImageItem item = new ImageItem();
                        item.setImageUri(uri);
                        item.setImagePath(uri.getPath());
                        listManager.addSelectingItemByImageCheckBox(item);

                    }
                    listManager.confirmSelect();
                    listManager.getSelectingList().removeAll();
                } else if (null != data && null != data.getData()) {
                    final Uri uri = data.getData();
                    CCLog.i(TAG, "single select pic :" + uri);
                    ImageItem item = new ImageItem();
                    item.setImageUri(uri);
                    item.setImagePath(uri.getPath());
                    listManager.addSelectingItemByImageCheckBox(item);
                    listManager.confirmSelect();
                    listManager.getSelectingList().removeAll();
                } else {
                    CCLog.i(TAG, "select pic fail", true);
                }
            } catch (Exception e) {
                // An exception partway through skips confirmSelect, so items already added stay in
                // the selecting list unconfirmed.
                CCLog.e(TAG, "select pic fail:" + e.getMessage(), true);
            }
        }
    }

    /**
     * 从uri获取图片并转为base64
     *
     * @param activity
     * @param uri
     * @return
     */
    private static String getUriEncode(final Activity activity, final Uri uri) {
        // Returns an empty string on any failure, so callers can filter with TextUtils.isEmpty.
        String uriEncode = "";
        Bitmap bitmap = null;
        try {
            // FileUtil decodes and compresses the image from the URI. The resulting bitmap is
            // base64-encoded and prefixed to form a data URI string.
            bitmap = FileUtil.compressOwnLogicByUri(activity, uri, "");
            if (bitmap != null) {
                uriEncode = "data:image/gif;base64," + FileUtil.bitmapToBase64Str(bitmap);
            } else {
                CCLog.d(TAG, "compress uri pic fail,bitmap is null", true);
            }
            // The bitmap is recycled once its text exists, to release pixel memory early. This
            // step is skipped if encoding throws.
            if (null != bitmap) {
                bitmap.recycle();
            }
        } catch (OutOfMemoryError e) {
            CCLog.e(TAG, "get Uri Encode oom fail:" + e.getMessage());
        } catch (Exception e) {
            CCLog.e(TAG, "get Uri Encode fail:" + e.getMessage());
        }
        return uriEncode;
    }

    /**
     * 游戏选择图片回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (!isOpenSysImagePicker) {
            return;
        }
        isOpenSysImagePicker = false;
        CCLog.d(TAG, "onActResult, requestCode=" + requestCode + ", resultCode=" + resultCode, true);
        // Results with other request codes are ignored, but they still consume the flag and leave
        // the callback registered.
        if (requestCode == REQUEST_GAME_CHOOSE_PIC) {
            if (resultCode == Activity.RESULT_OK) {
                final List<String> resList = new ArrayList<String>();
                try {
                    // With no callback registered, the returned data is never read.
                    if (getBitmapCallback() != null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                                && data != null && null != data.getClipData() && data.getClipData().getItemCount() > 0) {
                            CCLog.d(TAG, "data.getClipData() size =" + data.getClipData().getItemCount(), true);
                            for (int i = 0; i < data.getClipData().getItemCount()
                                    && i <= (sPickMaxNum - 1)
                                    ; i++) {
                                final String res = getImgSelectRes(data.getClipData().getItemAt(i).getUri());
                                if (!TextUtils.isEmpty(res)) {
                                    resList.add(res);
                                }
                            }
                        } else if (data != null && null != data.getData()) {
                            CCLog.d(TAG, "data.getDataString =" + data.getDataString(), false);
                            final String res = getImgSelectRes(data.getData());
                            if (!TextUtils.isEmpty(res)) {
                                resList.add(res);
                            }
                        }
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                    CCLog.e(TAG, "game choose img fail:" + e.getMessage(), true);
                }
                // The callback receives the list even when it is empty or partial, for example
                // when every URI was null or an exception stopped reading.
                if (getBitmapCallback() != null) {
                    try {
                        CCLog.d(TAG, "resList size =" + resList.size() + ";resList =" + resList.toString(), true);
                        getBitmapCallback().callBack(resList);
                    } catch (final Exception e) {
                        e.printStackTrace();
                        CCLog.e(TAG, "call game choose pic callback fail:" + e.getMessage(), true);
                    }
                }
            }
            // Cleared for both successful and cancelled results with this request code, so each
            // launch needs a fresh setBitmapCallback call.
            setBitmapCallback(null);
        }
    }

    /**
     * uri解析
     *
     * @param uri
     * @return
     */
    private static String getImgSelectRes(final Uri uri) {
        // Returns the URI's string form on every API level, or null when uri is null or toString
        // throws. onActivityResult then drops that entry.
        String res = null;
        try {
            if (uri != null) {
                CCLog.i(TAG, "uri:" + uri.toString());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    res = uri.toString();
                } else {
                    res = uri.toString();
                }
            }
        } catch (final Exception e) {
            CCLog.e(TAG, "get Img Select Res fail");
        }
        return res;
    }

    /**
     * Must be called before switchSysImagePicker with REQUEST_GAME_CHOOSE_PIC, because
     * onActivityResult reads nothing without it.
     */
    public static void setBitmapCallback(OnWebViewSelectBitmapCallBack webCallBack) {
        sBitmapCallback = webCallBack;
    }

    public static OnWebViewSelectBitmapCallBack getBitmapCallback() {
        return sBitmapCallback;
    }

}
