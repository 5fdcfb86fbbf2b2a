/*
 * Long-press menu of the picture preview: saves the shown picture file to the phone's gallery
 * (Pictures) and says whether that worked.
 */
package com.renletra.widget;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.renletra.R;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCUtility;
import com.renletra.misc.FileUtil;

import java.io.File;
import java.io.OutputStream;

public class PhotoPreviewMenu extends BaseButtonsMenu {
    private static final int KEY_SAVE = 0;

    private final String mPicturePath;

    /**
     * Builds and shows the menu in one step, and returns it so the caller can dismiss it.
     */
    public static PhotoPreviewMenu showPhysicalMenu(Activity act, View parent, String picturePath) {
        PhotoPreviewMenu menu = new PhotoPreviewMenu(act, picturePath);
        menu.displayMenu(parent);
        return menu;
    }

    protected PhotoPreviewMenu(Activity act, String picturePath) {
        super(act, R.layout.sdk_base_buttons_menu_for_round_corner);
        mPicturePath = picturePath;
        initMenu(new int[]{KEY_SAVE}, new int[]{R.string.web_sdk_save_picture});
    }

    @Override
    protected void onButtonClick(int key) {
        if (key == KEY_SAVE) {
            // Saving runs on the calling thread and reads the whole file into memory before the
            // toast shows.
            boolean saved = savePictureToGallery();
            Toast.makeText(m_act, saved ? R.string.web_sdk_save_success : R.string.web_sdk_save_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private boolean savePictureToGallery() {
        File file = new File(mPicturePath);
        // The file's header, not its name, decides the type. A GIF saves as forum_<millis>.gif
        // with type image/gif; anything else saves as .jpg with image/jpeg.
        boolean isGif = CCUtility.getIsGif(file);
        String name = "forum_" + System.currentTimeMillis() + (isGif ? ".gif" : ".jpg");
        ContentResolver resolver = m_act.getContentResolver();
        try {
            // On Android 10 and later, a new entry in the shared Pictures folder is made through
            // MediaStore, and the file's bytes are copied into it unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                values.put(MediaStore.Images.Media.MIME_TYPE, isGif ? "image/gif" : "image/jpeg");
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                // If insert returned null, opening the stream throws and the save counts as
                // failed.
                OutputStream out = resolver.openOutputStream(uri);
                try {
                    out.write(FileUtil.readFileToBytes(mPicturePath));
                } finally {
                    out.close();
                }
                return true;
            }
            // Older versions hand the path to insertImage, which returns null when it fails.
            return MediaStore.Images.Media.insertImage(resolver, mPicturePath, name, null) != null;
        } catch (Exception e) {
            CCLog.e("PhotoPreviewMenu", "save picture fail:" + e.getMessage());
            return false;
        }
    }
}
