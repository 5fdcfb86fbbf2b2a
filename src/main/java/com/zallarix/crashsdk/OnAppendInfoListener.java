/*
 * Supplies two strings of custom text: one kept after a crash, one added just before upload.
 */
package com.zallarix.crashsdk;

public interface OnAppendInfoListener {

    /**
     * 获取崩溃之后，上报之前追加的自定义信息
     * @return 崩溃后留存的自定义信息
     */
    String getAppendInfoAfterCrash();

    /**
     * 获取上传之前的追加的自定义信息
     * @return 获取上传之前追加的自定义信息
     */
    String getAppendInfoBeforeUpload();
}
