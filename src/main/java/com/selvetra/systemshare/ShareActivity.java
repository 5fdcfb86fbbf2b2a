/*
 * Bridges a Unity game to the Android share sheet: the caller invokes ShareLink or SharePhoto,
 * which start this activity with an Intent naming the share type. onCreate then sends the request
 * to the matching internal method, which opens a system chooser. Photo data does not travel in the
 * Intent but in a static field set just before startActivity, so both steps must happen in that
 * order within one process. When the chooser returns, onActivityResult reports to the Unity object
 * NativeShareCallbackAndroid and finishes the activity.
 */
package com.selvetra.systemshare;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;

public class ShareActivity extends Activity {

    /**
     * Holds the Base64 image string between SharePhoto and onCreate; being static, it outlives the
     * Intent hop but not the process, and each later SharePhoto call overwrites it.
     */
    private static String shareImageContent;

    /**
     * Extra keys and type values that ShareLink and SharePhoto write and onCreate reads back, so
     * both sides must use these same constants.
     */
    private static final String ShareTypeKey = "share_type_key";
    private static final String ShareTitleKey = "share_title_key";
    private static final String ShareImageNameKey = "share_image_name_key";
    private static final String ShareLinkKey = "share_link_key";

    private static final String ShareLinkType = "share_link_type";
    private static final String SharePhotoType = "Share_photo_type";

    private final int DEFAULT_REQUEST_CODE = 0x01;
    private final String BUNDLE_HAS_CREATE = "bundle_has_create";

    /**
     * True only in an instance rebuilt from a bundle written by onSaveInstanceState;
     * onActivityResult picks its success or cancel message from this flag, not from resultCode.
     */
    private boolean mSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i("ShareActivity", "onCreate: " + this + ", savedInstanceState: " + savedInstanceState);
        super.onCreate(savedInstanceState);
        // A restored instance skips the dispatch so the chooser is not opened a second time; it
        // only waits for onActivityResult.
        if (savedInstanceState != null) {
            mSuccess = savedInstanceState.getBoolean(BUNDLE_HAS_CREATE);
        } else {
            Intent intent = getIntent();
            // Without a share type extra nothing is launched and the activity stays open.
            if (intent == null || !intent.hasExtra(ShareTypeKey)) {
                return;
            }
            String shareType = intent.getStringExtra(ShareTypeKey);
            if (shareType != null && shareType.equals(ShareLinkType)) {
                String shareTitle = intent.getStringExtra(ShareTitleKey);
                String shareLink = intent.getStringExtra(ShareLinkKey);
                shareLinkInternal(shareTitle, shareLink);
            } else if (shareType != null && shareType.equals(SharePhotoType)){
                String shareTitle = intent.getStringExtra(ShareTitleKey);
                String shareImageName = intent.getStringExtra(ShareImageNameKey);
                // Read from the static field, so it is null here unless SharePhoto ran first in
                // this process.
                sharePhotoInternal(shareTitle, shareImageContent, shareImageName);
            } else {
                Log.e("ShareActivity", "Error, there is no share type.");
            }
        }
    }

    public static void ShareLink(Activity mainActivity, String title, String link) {
        Intent intent = new Intent(mainActivity, ShareActivity.class);
        intent.putExtra(ShareTypeKey, ShareLinkType);
        intent.putExtra(ShareTitleKey, title);
        intent.putExtra(ShareLinkKey, link);
        mainActivity.startActivity(intent);
    }

    public static void SharePhoto(Activity mainActivity, String title, String imageContent, String imageName) {
        Intent intent = new Intent(mainActivity, ShareActivity.class);
        intent.putExtra(ShareTypeKey, SharePhotoType);
        intent.putExtra(ShareTitleKey, title);
        intent.putExtra(ShareImageNameKey, imageName);
        shareImageContent = imageContent;
        mainActivity.startActivity(intent);
    }

    private void shareLinkInternal(final String title, final String link) {
        Log.i("ShareActivity", "shareLinkInternal title: " + title + ", link: " + link);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        shareIntent.putExtra(Intent.EXTRA_TITLE, title);
        shareIntent.setType("text/plain");
        // The link path gives the chooser no heading; the title travels only as EXTRA_TITLE for
        // the receiving app.
        startActivityForResult(Intent.createChooser(shareIntent, null), DEFAULT_REQUEST_CODE);
    }

    private void sharePhotoInternal(final String text, final String content, final String name) {
        Log.i("ShareActivity", "sharePhotoInternal");

        Uri uri = null;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        // From API 29 the PNG is written through a new MediaStore row named name + ".png"; older
        // versions save through insertImage instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            try {
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                if (uri != null) {
                    OutputStream outputStream = getContentResolver().openOutputStream(uri);
                    // Decodes Base64 to bytes, then to a Bitmap, and re-encodes it as PNG at
                    // quality 100 into the new MediaStore entry.
                    byte[] buffer = Base64.decode(content, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while inserting or writing returns without opening the chooser.
                return;
            }

            Log.i("DYShare", "saved png");
            // When XiaomiChecker reports version 11 or higher, the activity is locked to portrait
            // before the chooser opens.
            if (XiaomiChecker.isXiaomiDevice() && XiaomiChecker.miuiVersion() >= 11) {
                Log.i("DYShare", "Detect miui 11");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            
        } else {
            // Makes sure DCIM/Camera exists under external storage before insertImage saves the
            // bitmap.
            File file = Environment.getExternalStorageDirectory();
            if (null != file) {
                File fileDir = new File(file, "DCIM/Camera");
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
            }

            try {
                // Undecodable image data fails here and returns like a failed insert.
                byte[] buffer = Base64.decode(content, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);

                // insertImage returns the new entry's content URI as a string, which is parsed for
                // EXTRA_STREAM.
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, name, "");
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("image/png");
        // Here the caller's title becomes the chooser heading, unlike the link path.
        startActivityForResult(Intent.createChooser(shareIntent, text), DEFAULT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("ShareActivity", "onActivityResult: " + mSuccess);
        // Both branches call OnNativeShare: an empty message means success and "User Canceled"
        // covers every other case, and the activity finishes either way.
        if (requestCode == DEFAULT_REQUEST_CODE) {
            if (mSuccess) {
                // Successful.
                UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare" ,"");
            } else {
                // Cancelled or failed.
                UnityPlayer.UnitySendMessage("NativeShareCallbackAndroid", "OnNativeShare" ,"User Canceled");
            }
        }
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // A recreated instance reads this back into mSuccess in onCreate.
        bundle.putBoolean(BUNDLE_HAS_CREATE, true);
        super.onSaveInstanceState(bundle);
    }
}
