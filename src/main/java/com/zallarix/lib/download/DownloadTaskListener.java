/*
 * Callbacks of a DownloadTask, all on the thread that runs it.
 */
package com.zallarix.lib.download;

public interface DownloadTaskListener {

    void updateProcess(DownloadTask task);

    void preDownload(DownloadTask task);

    void finishDownload(DownloadTask task);

    void errorDownload(DownloadTask task, Throwable error);
}
