/*
 * Two-button photo menu that offers either taking a camera picture or picking from an album.
 * showPhysicalMenu builds and displays the menu, and the caller's PhotoPath receives the location
 * the camera will write to. The take-photo path checks the camera permission, optionally shows a
 * tip first, and then starts the capture intent. The capture result and the album result come back
 * through the activity's onActivityResult under request codes GET_IMAGE_VIA_CAMERA and
 * ForumView.FILE_CHOOSE_INNER_CODE.
 */
package com.renletra.widget;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.activity.ActivitySwitcher;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.core.MainApp;
import com.renletra.mgr.PermissionConfigMgr;
import com.renletra.misc.CCLog;
import com.renletra.misc.MyFileProvider;
import com.renletra.misc.PermissionController;
import com.renletra.misc.SysImagePickerHelper;
import com.renletra.view.ForumView;

import java.io.File;

/**
 * photo menu
 */
public class PhotoChannelMenu extends BaseButtonsMenu {
    private static final int KEY_TAKE_PHOTO = 0;
    private static final int KEY_ALBUM_SELECT = 1;
    /**
     * Paired by index with the string ids in the constructor, so button i shows btnTextIds[i] and
     * reports KEYS[i] to onButtonClick.
     */
    private static final int[] KEYS = {KEY_TAKE_PHOTO, KEY_ALBUM_SELECT};


    private Activity m_act = null;
    private PhotoPath mPath;
    /**
     * The path is set after display, which is fine because the callback only runs once a button is
     * tapped.
     */
    public static PhotoChannelMenu showPhysicalMenu(Activity act,
                                                          View parent, PhotoPath path) {
        PhotoChannelMenu menu = new PhotoChannelMenu(act, R.layout.sdk_base_buttons_menu_for_round_corner);
        menu.displayMenu(parent);
        menu.setPhotoPath(path);
        return menu;
    }

    protected PhotoChannelMenu(Context context, int viewLayoutId) {
        super(context, viewLayoutId);
        // The cast requires an Activity, because this menu starts activities for a result.
        m_act = (Activity) context;
        int[] btnTextIds = {R.string.web_sdk_take_photo, R.string.web_sdk_pick_photo};
        initMenu(KEYS, btnTextIds);
    }

    @Override
    protected void onButtonClick(int key) {
        switch (key) {
            case KEY_TAKE_PHOTO:
                // 进入照相模式
                MainApp.getInstance().getPhotoSelectListMgr().initSelect();
                if (PermissionController.hasPermissions(m_act, new String[]{Manifest.permission.CAMERA})) {
                    startTookPhoto();
                } else {
                    if (PermissionConfigMgr.getInstance().getShowAbleTipBeforeRequestPermission()) {
                        // If the tip dialog is declined, nothing happens, and the permission is
                        // not requested.
                        PermissionConfigMgr.getInstance().showCameraPermissionTipDialog(m_act, () -> requestCameraPermission(), () -> {

                        });
                    } else {
                        requestCameraPermission();
                    }
                }
                break;
            case KEY_ALBUM_SELECT:
                // Every album branch asks for at most 9 images, and the two new-logic branches
                // pass request code 3.
                if (MainApp.getInstance().mIsNewLogic) {
                    if (MainApp.mUseSysImagePicker) {
                        SysImagePickerHelper.switchSysImagePicker(m_act, 9, ForumView.FILE_CHOOSE_INNER_CODE);
                    } else {
                        Intent intent = new Intent(m_act, PhotoAlbumForResultActivity.class);
                        intent.putExtra("max_num", 9);
                        intent.putExtra("from", false);
                        intent.putExtra("code", ForumView.FILE_CHOOSE_INNER_CODE);
                        m_act.startActivityForResult(intent, ForumView.FILE_CHOOSE_INNER_CODE);
                    }
                } else {
                    ActivitySwitcher.switchToPhotoAlbumActivity(m_act, 9, false);
                }
                break;
            default:
                break;
        }
    }

    private void requestCameraPermission() {
        PermissionController controller = new PermissionController();
        // Only the allow callback continues to the camera. Denied and waiting leave the menu
        // without any further action.
        controller.checkPermissions(m_act, new String[]{Manifest.permission.CAMERA}, new PermissionController.IPermissionCallback() {
            @Override
            public void onAllow() {
                CCLog.i("WebBrowser", "request Camera Permission allow222");
                startTookPhoto();
            }

            @Override
            public void onDenied() {
            }

            @Override
            public void onWait() {
            }
        });
    }

    private void startTookPhoto() {
        // Without mounted external storage, a toast is shown and no intent is sent.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String path = m_act.getExternalFilesDir(null).getPath();
                CCLog.i("PhotoChannelmenu", "change external to internal");
                CCLog.i("path is", path);
                path = path + File.separator + "cache" + File.separator;
                File appDir = new File(path);
                if (!appDir.exists()) {
                    appDir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // A unique name comes from "p" plus the current millisecond time plus ".jpg".
                String fileName = "p" + System.currentTimeMillis() + ".jpg";
                File currentImage = new File(appDir, fileName);
                Uri uriForFile = null;
                // From Android Q the camera writes into a new MediaStore row, and PhotoPath
                // receives that content URI string instead of a file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uriForFile = createImageUri();
                    if (mPath != null) {
                        mPath.setPath(uriForFile.toString());
                    }
                } else {
                    // Below Q, PhotoPath receives the absolute file path. From N the file is
                    // exposed through a content URI from the app's "<package>.fileprovider"
                    // authority, and before N a plain file URI is used.
                    if (mPath != null) {
                        mPath.setPath(currentImage.getAbsolutePath());
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = m_act.getPackageName() + ".fileprovider";
                        uriForFile = MyFileProvider.getUriForFile(m_act, authority, currentImage);
                    } else {
                        uriForFile = Uri.fromFile(currentImage);
                    }
                }
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
                m_act.startActivityForResult(intent, GET_IMAGE_VIA_CAMERA);
            } catch (Exception ex) {
                CCLog.e("PhotoChannelMenu", "catch exception: " + ex.getMessage());
                Toast.makeText(m_act, m_act.getString(R.string.web_sdk_save_path_not_found),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(m_act, m_act.getString(R.string.web_sdk_sdcard_not_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private Uri createImageUri() {
        // Inserts an empty image row and returns its URI, which the camera then fills. The table
        // depends on whether external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return m_act.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        } else {
            return m_act.getContentResolver().insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, new ContentValues());
        }
    }

    public void setPhotoPath(PhotoPath path) {
        mPath = path;
    }

    /**
     * Receives where the captured image will be saved before the camera activity starts.
     */
    public interface PhotoPath {
        void setPath(String photoPath);
    }

    /**
     * Request code for the capture intent, to be matched in the activity's onActivityResult.
     */
    public static final int GET_IMAGE_VIA_CAMERA = 1;
}
