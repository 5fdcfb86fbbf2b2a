/*
 * Shares to the QQ app: whether it is installed, and text or a local image sent straight to its
 * share activity.
 */
package com.zallarix.implayer.zmshare;

import android.content.Context;
import android.net.Uri;

public class QqShare {

    private static final String QQ_PACKAGE_NAME = "com.tencent.mobileqq";
    private static final String QQ_SHARE_CLASS_NAME = "com.tencent.mobileqq.activity.JumpActivity";

    public static boolean isQqInstall(Context context) {
        return ZmShareUtil.isAppInstalled(context, QQ_PACKAGE_NAME);
    }

    public static void shareQqText(Context context, String text) {
        ZmShareUtil.shareText(context, text, QQ_PACKAGE_NAME, QQ_SHARE_CLASS_NAME);
    }

    public static void shareQqLocalImage(Context context, Uri imageUri) {
        ZmShareUtil.shareLocalImage(context, imageUri, QQ_PACKAGE_NAME, QQ_SHARE_CLASS_NAME);
    }
}
