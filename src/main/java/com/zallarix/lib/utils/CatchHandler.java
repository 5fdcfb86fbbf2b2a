/*
 * Installs a process-wide handler for uncaught exceptions that logs every one, and for a crash on
 * the thread named main it writes the stack trace to a log file in the crash directory and then
 * kills the process. init has to run once at startup. It registers the single shared instance as
 * the default handler. It also asks the send-file service to upload any report left over from an
 * earlier crash, matched by the crash path and the .log suffix.
 */
package com.zallarix.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.utils.reports.AbsSendFileService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Timer;
import java.util.TimerTask;

public class CatchHandler implements Thread.UncaughtExceptionHandler {
    private static CatchHandler catchHandler;
    private Class<? extends AbsSendFileService> sendFileServiceClass;

    private CatchHandler() {

    }

    public static CatchHandler getInstance() {
        if (catchHandler == null) {
            catchHandler = new CatchHandler();
        }
        return catchHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if (ex != null) {
            Log.e("CatchHandler", null, ex);
        }
        // Exceptions on any other thread are only logged before returning here, so this handler
        // does not end the process and only that thread stops.
        if (!"main".equals(thread.getName())) {
            return;
        }
        // The report is written and the process killed on a timer thread after 500 ms rather than
        // inline. Any failure while saving is swallowed so that killProcess is always reached.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    saveCrashInfo2File(ex);
                } catch (Throwable t) {
                    // the process is terminated regardless of whether the report was written
                }
                Process.killProcess(Process.myPid());
                System.exit(0);
            }
        }, 500);
    }

    public void init(Context context, Class<? extends AbsSendFileService> sendFileServiceClass) {
        this.sendFileServiceClass = sendFileServiceClass;
        Thread.setDefaultUncaughtExceptionHandler(this);
        AbsSendFileService.sendLastReport(BaseApplication.getInstance().getApplication(), sendFileServiceClass, FileManager.getCrashPath(), ".log");
    }

    private String saveCrashInfo2File(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        String fileName = null;
        FileOutputStream outputStream = null;
        try {
            fileName = "catch_" + TimeUtils.millis2Date(System.currentTimeMillis()) + ".log";
            // The file is written only when external storage is mounted. Otherwise nothing is
            // saved, but the name is still returned, and any exception makes the method return
            // null.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                String path = FileManager.getCrashPath();
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                outputStream = new FileOutputStream(new File(path, fileName));
                outputStream.write(sb.toString().getBytes());
                outputStream.flush();
            }
            return fileName;
        } catch (Exception e) {
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
