/*
 * Sends a report file left in a folder, such as the crash log of an earlier run. sendLastReport
 * picks the newest file with the given suffix and starts the app's subclass of this service with
 * its path; the service hands the file to sendFile on its worker thread and deletes it once the
 * subclass reports it sent, so the same report is not sent again on the next start.
 */
package com.zallarix.lib.utils.reports;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;

public abstract class AbsSendFileService extends IntentService {

    public static final String EXTRA_FILE_PATH = "file_path";

    public AbsSendFileService() {
        super("AbsSendFileService");
    }

    public static void sendLastReport(Context context, Class<? extends AbsSendFileService> serviceClass,
                                      String dirPath, String suffix) {
        if (context == null || serviceClass == null || dirPath == null) {
            return;
        }
        File[] files = new File(dirPath).listFiles();
        File last = null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.getName().endsWith(suffix)
                        && (last == null || file.lastModified() > last.lastModified())) {
                    last = file;
                }
            }
        }
        if (last != null) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra(EXTRA_FILE_PATH, last.getAbsolutePath());
            context.startService(intent);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path = intent == null ? null : intent.getStringExtra(EXTRA_FILE_PATH);
        if (path == null) {
            return;
        }
        File file = new File(path);
        if (file.isFile() && sendFile(file)) {
            file.delete();
        }
    }

    /**
     * Sends the report; true when it was sent.
     */
    protected abstract boolean sendFile(File file);
}
