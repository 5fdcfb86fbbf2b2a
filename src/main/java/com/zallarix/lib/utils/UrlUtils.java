/*
 * URL helpers of the library, kept where the loaders look for them; the work is done by
 * StringUtils and the large-image Utils.
 */
package com.zallarix.lib.utils;

import com.nostra13.universalimageloader.utils.StringUtils;
import com.zallarix.lib.showlargeimage.utils.Utils;

public class UrlUtils {

    public static String handleUrl(String url, int loadImageType) {
        return StringUtils.handleUrl(url, loadImageType);
    }

    public static boolean isLocalPath(String url) {
        return Utils.isLocalPath(url);
    }
}
