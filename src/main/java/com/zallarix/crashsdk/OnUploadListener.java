/*
 * A single callback receiving the dump path, quick dump path and custom info after upload.
 */
package com.zallarix.crashsdk;

/*
* 上传之后回调，可以不管
*
* */
public interface OnUploadListener {
    void onAfterUpload(String dmpPath,String quickDumpFilePath, String customInfo);
}
