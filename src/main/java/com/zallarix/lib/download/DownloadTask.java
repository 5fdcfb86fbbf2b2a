/*
 * Downloads a model's URL (http, https or ftp, through the URL's own connection) into the model's
 * temporary path and renames it to the final path when complete. The listener hears the start,
 * every chunk read, the finish, or the error (after which the temporary file is removed). run()
 * works on the calling thread.
 */
package com.zallarix.lib.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask implements Runnable {

    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    private final DownloadingModel model;
    private final DownloadTaskListener listener;
    private long downloadedSize;
    private long totalSize;

    public DownloadTask(Context context, DownloadingModel model, DownloadTaskListener listener) {
        this.model = model;
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.preDownload(this);
        File tempFile = new File(model.getTempFilePath());
        try {
            URLConnection connection = new URL(model.getUrl()).openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            if (connection instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) connection).getResponseCode();
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code + " for " + model.getUrl());
                }
            }
            totalSize = connection.getContentLengthLong();
            File parent = tempFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(tempFile);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    downloadedSize += n;
                    listener.updateProcess(this);
                }
            } finally {
                out.close();
                in.close();
            }
            File file = new File(model.getFilePath());
            file.delete();
            if (!tempFile.renameTo(file)) {
                throw new IOException("cannot rename " + tempFile + " to " + file);
            }
            listener.finishDownload(this);
        } catch (IOException e) {
            tempFile.delete();
            listener.errorDownload(this, e);
        }
    }

    /**
     * 0 to 100; 0 while the size is unknown.
     */
    public float getDownloadPercent() {
        return totalSize > 0 ? downloadedSize * 100f / totalSize : 0;
    }

    public String getDownloadedFilePath() {
        return model.getFilePath();
    }
}
