/*
 * Shares to the Weibo app: whether it is installed, and text or a local image sent straight to
 * its composer.
 */
package com.zallarix.implayer.zmshare;

import android.content.Context;
import android.net.Uri;

public class WeiboShare {

    private static final String WEIBO_PACKAGE_NAME = "com.sina.weibo";
    private static final String WEIBO_SHARE_CLASS_NAME = "com.sina.weibo.composerinde.ComposerDispatchActivity";

    public static boolean isWeiboInstall(Context context) {
        return ZmShareUtil.isAppInstalled(context, WEIBO_PACKAGE_NAME);
    }

    public static void shareWeiboText(Context context, String text) {
        ZmShareUtil.shareText(context, text, WEIBO_PACKAGE_NAME, WEIBO_SHARE_CLASS_NAME);
    }

    public static void shareWeiboLocalImage(Context context, Uri imageUri) {
        ZmShareUtil.shareLocalImage(context, imageUri, WEIBO_PACKAGE_NAME, WEIBO_SHARE_CLASS_NAME);
    }
}
