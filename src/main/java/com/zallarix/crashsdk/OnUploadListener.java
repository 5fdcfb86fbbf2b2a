/*
 * A single callback receiving the crash's user id, role id and crash extension after upload.
 */
package com.zallarix.crashsdk;

/*
* 上传之后回调，可以不管
*
* */
public interface OnUploadListener {
    void onAfterUpload(String userId,String roleId, String crashExtension);
}
