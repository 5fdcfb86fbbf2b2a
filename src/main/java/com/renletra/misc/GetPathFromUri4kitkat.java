/*
 * Turns a URI the file picker returns (a document URI of the media provider, or a MediaStore
 * content URI) into a file URI when the picture has a file path; otherwise the URI comes back
 * as it is.
 */
package com.renletra.misc;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;

public class GetPathFromUri4kitkat {

    public static Uri getPath(Context context, Uri uri) {
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // document id "image:42"
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if (split.length == 2 && "image".equals(split[0])) {
                String path = AlbumHelper.queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media._ID + "=?", new String[]{split[1]});
                return TextUtils.isEmpty(path) ? uri : Uri.fromFile(new File(path));
            }
            return uri;
        }
        return AlbumHelper.fromMediaUriToFileUri(context, uri);
    }
}
