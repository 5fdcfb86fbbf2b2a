/*
 * Runtime permissions of the forum screens. checkPermissions answers onAllow at once when every
 * permission is held, else asks the system and answers when the result is forwarded to
 * onRequestPermissionsResult: onAllow when all were granted, onDenied otherwise. Only one request
 * runs at a time, kept statically, so a result forwarded to any instance reaches the requester; a
 * second request while one is open is answered onWait. Reading pictures counts as allowed with the
 * partial access of Android 14 (the pictures the user picked), and requestReadPermissions asks for
 * that partial access too, so the user can pick more.
 */
package com.renletra.misc;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionController {
    public static final int REQUEST_CODE_PERMISSION = 0x3A51;

    public interface IPermissionCallback {
        void onAllow();

        void onDenied();

        void onWait();
    }

    private static Activity sRequestActivity;
    private static IPermissionCallback sPendingCallback;

    public static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermissionsFromPermissionChecker(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Android 14 and later: the user let the app see only the pictures they picked.
     */
    public static boolean isReadPermissionPartial(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
    }

    public void checkPermissions(Activity activity, String[] permissions, IPermissionCallback callback) {
        if (hasPermissions(activity, permissions) || (isReadRequest(permissions) && isReadPermissionPartial(activity))) {
            callback.onAllow();
            return;
        }
        request(activity, withPartialRead(permissions), callback);
    }

    /**
     * Asks again even when partial access is held (isGetMore), so the user can widen it.
     */
    public void requestReadPermissions(Activity activity, String[] permissions, boolean isGetMore, IPermissionCallback callback) {
        if (!isGetMore && hasPermissions(activity, permissions)) {
            callback.onAllow();
            return;
        }
        request(activity, withPartialRead(permissions), callback);
    }

    private static void request(Activity activity, String[] permissions, IPermissionCallback callback) {
        if (sPendingCallback != null && sRequestActivity != null && !sRequestActivity.isFinishing()
                && !sRequestActivity.isDestroyed()) {
            callback.onWait();
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onDenied();
            return;
        }
        sRequestActivity = activity;
        sPendingCallback = callback;
        activity.requestPermissions(permissions, REQUEST_CODE_PERMISSION);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSION || sPendingCallback == null) {
            return;
        }
        IPermissionCallback callback = sPendingCallback;
        Activity activity = sRequestActivity;
        sPendingCallback = null;
        sRequestActivity = null;

        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted || (isReadRequest(permissions) && isReadPermissionPartial(activity))) {
            callback.onAllow();
        } else {
            callback.onDenied();
        }
    }

    private static boolean isReadRequest(String[] permissions) {
        return Arrays.asList(permissions).contains(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private static String[] withPartialRead(String[] permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE || !isReadRequest(permissions)
                || Arrays.asList(permissions).contains(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)) {
            return permissions;
        }
        List<String> list = new ArrayList<String>(Arrays.asList(permissions));
        list.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        return list.toArray(new String[0]);
    }
}
