/*
 * Reads image dimensions from local files, EXIF orientation and size hints embedded in urls, and
 * builds cache keys and screen scales from them. getImageSizeByPath combines readPictureDegree
 * with getBitmapSize, which decodes only the header, so no pixels are loaded. The remaining
 * helpers are independent checks of path form, device and platform level. The last of them changes
 * a WebView setting, using reflection below API 11.
 */
package com.zallarix.lib.showlargeimage.utils;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;

public class Utils {
    /**
     * Formats url, width and height as, for example, a.jpg_100x200.
     */
    static String CacheImageKeyFormat = "%s_%dx%d";

    public static ImageSize getImageSizeByPath(String filepath) {
        int degree = readPictureDegree(filepath);
        ImageSize finalSize = null;
        BitmapFactory.Options options = getBitmapSize(filepath);
        // getBitmapSize returns non-null options for any path, so this branch is always taken. An
        // unreadable file therefore yields whatever dimensions the options hold, not null.
        if (options != null) {
            // A quarter turn (90 or 270 degrees) from EXIF swaps the decoded width and height.
            finalSize = new ImageSize(degree % 180 == 0 ? options.outWidth : options.outHeight,
                    degree % 180 == 0 ? options.outHeight : options.outWidth);
        }

        return finalSize;
    }

    public static ImageSize getImageSizeByUrl(String url, boolean original) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            // A url may hold two parts joined by '#'. The first part is used for the original and
            // the second otherwise; an empty second part is kept.
            if (url.contains("#")) {
                String[] split = url.split("#", -1);
                if (original) {
                    url = split[0];
                } else {
                    url = split[1];
                }
            }
            int index = url.lastIndexOf("_size");
            ImageSize targetSize = null;
            if (index != -1) {
                // Skips the five characters of _size, so b_size300x200 leaves 300x200, which is
                // parsed as 300 by 200. Values go through Float and are truncated. A suffix that
                // fails to parse, such as 300x200.jpg, leaves the result null.
                index += 5;
                String size = url.substring(index, url.length());
                if (size != null && size.contains("x")) {
                    try {
                        String[] split = size.split("x");
                        float width = Float.valueOf(split[0]);
                        float height = Float.valueOf(split[1]);
                        targetSize = new ImageSize((int) width, (int) height);
                    } catch (Throwable e) {
                        //ignore
                    }
                }

                return targetSize;
            } else {
                return null;
            }
        }
    }

    public static int readPictureDegree(String path) {
        int rotate = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag defaults to 1. Like every value other than 3, 6 and 8, it gives 0
            // degrees, and an IOException also gives 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotate;
    }

    public static BitmapFactory.Options getBitmapSize(String imgPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (imgPath == null) {
            return options;
        } else {
            BufferedInputStream bis = null;

            try {
                bis = new BufferedInputStream(new FileInputStream(imgPath));
                // Bounds-only decoding fills outWidth and outHeight from the header without
                // allocating a bitmap. The flag is reset afterwards so the same options can drive
                // a full decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeStream(bis, null, options);
                options.inJustDecodeBounds = false;
            } catch (Throwable e) {
                // Any failure is only logged and the options are returned as they are. The stream
                // is closed in all cases.
                e.printStackTrace();
            } finally {
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            return options;
        }
    }

    public static boolean isLocalPath(String imagePath) {
        // Absolute paths count as local, except those starting with /group, which return false.
        return TextUtils.isEmpty(imagePath) ? false : imagePath.startsWith(File.separator) && !imagePath.startsWith("/group");
    }

    static public boolean isSamsung() {
        return android.os.Build.MANUFACTURER.toLowerCase().equals("samsung");
    }

    static public boolean isLowerVersion() {
        // API 11 is the level at which WebSettings.setDisplayZoomControls, used in the other
        // branch below, becomes available.
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }

    static public void setWebViewZoomControlHide(WebView wv) {
        if (isLowerVersion()) {
            // WebView 隐藏缩放按钮
            Field field;
            try {
                // On older WebViews, the private zoom controller is replaced by one whose controls
                // are hidden. Every reflective failure is only logged.
                field = WebView.class.getDeclaredField("mZoomButtonsController");
                field.setAccessible(true);
                ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(wv);
                mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
                try {
                    field.set(wv, mZoomButtonsController);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            wv.getSettings().setDisplayZoomControls(false);
        }

    }

    public static String getCacheImageKey(String url, boolean original, int width, int height) {
        if (url == null) {
            return "";
        } else {
            // Utils.handleUrl returns the url unchanged, so ("a.jpg", false, 100, 200) gives
            // a.jpg_100x200. A null url gives an empty key.
            url = handleUrl(url, original ? 1 : 0);
            return String.format(CacheImageKeyFormat, url, width, height);
        }
    }

    public static float getScaleToScreenSize(int width, int height) {
        if (width != 0 && height != 0) {
            int screenWidth = ScreenManager.getScreenWidth();
            int screenHeight = ScreenManager.getScreenHeight();
            // Portrait images fit the screen width and all others fit the screen height. For
            // example, 540x960 on a screen 1080 wide gives 2.0, and a zero side gives 1.
            return width < height ? (float) screenWidth * 1.0F / (float) width : (float) screenHeight * 1.0F / (float) height;
        } else {
            return 1.0F;
        }
    }

    public static String handleUrl(String url, int loadImageType) {
        // The load type is not consulted.
        return url;
    }

    public static String getSDKVersion() {
        return "1.4";
    }
}
