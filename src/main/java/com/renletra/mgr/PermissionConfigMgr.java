/*
 * The tip texts the game gives (GBEntryActivity.OpenDYGameBoard) for the camera and for reading
 * pictures, and whether a tip is shown before the permission is asked. The show methods put the
 * tip in a dialog: continue runs onContinue (which asks for the permission), cancel or back runs
 * onCancel. With no tip text for that permission the request goes ahead at once.
 */
package com.renletra.mgr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.renletra.R;

public class PermissionConfigMgr {
    private static PermissionConfigMgr mInstance;

    private boolean mIsShowTipBeforeRequestPermission = false;
    private String mCameraTipText;
    private String mReadTipText;

    public static PermissionConfigMgr getInstance() {
        if (mInstance == null) {
            mInstance = new PermissionConfigMgr();
        }
        return mInstance;
    }

    public void setIsShowTipBeforeRequestPermission(boolean isShow) {
        mIsShowTipBeforeRequestPermission = isShow;
    }

    public boolean getShowAbleTipBeforeRequestPermission() {
        return mIsShowTipBeforeRequestPermission;
    }

    public void setRequestPermissionTipText(String cameraTipText, String readTipText) {
        mCameraTipText = cameraTipText;
        mReadTipText = readTipText;
    }

    public void showCameraPermissionTipDialog(Activity activity, Runnable onContinue, Runnable onCancel) {
        showTipDialog(activity, mCameraTipText, onContinue, onCancel);
    }

    public void showReadPermissionTipDialog(Activity activity, Runnable onContinue, Runnable onCancel) {
        showTipDialog(activity, mReadTipText, onContinue, onCancel);
    }

    private void showTipDialog(Activity activity, String tip, final Runnable onContinue, final Runnable onCancel) {
        if (TextUtils.isEmpty(tip)) {
            onContinue.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(tip)
                .setPositiveButton(R.string.web_sdk_permission_tip_continue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onContinue.run();
                    }
                })
                .setNegativeButton(R.string.web_sdk_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onCancel.run();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onCancel.run();
                    }
                })
                .show();
    }

    public void clear() {
        mIsShowTipBeforeRequestPermission = false;
        mCameraTipText = null;
        mReadTipText = null;
    }
}
