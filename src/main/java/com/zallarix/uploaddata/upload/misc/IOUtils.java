/*
 * Quiet closing of streams for the upload code; the work is FileUtil.closeIO's.
 */
package com.zallarix.uploaddata.upload.misc;

import com.zallarix.uploaddata.Utils.FileUtil;

import java.io.Closeable;

public class IOUtils {

    public static void close(Closeable closeable) {
        FileUtil.closeIO(closeable);
    }
}
