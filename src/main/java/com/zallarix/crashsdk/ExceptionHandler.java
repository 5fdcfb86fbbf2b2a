/*
 * Turns a caught crash or ANR into a log record and, when a dump directory path is given, into a
 * timestamped stack file. handleException renders the throwable's stack trace and logs it line by
 * line, followed by a fixed block of device properties. It then builds a file name and appends the
 * crash type, the trace and the device block to that file. After that, handleCrashHead appends a
 * further header taken from the upload manager to the same file. Both file writers go through
 * createFileReturnFile, which reuses an existing regular file or creates a new one along with its
 * parent directories. All members are static and share no mutable state.
 */
package com.zallarix.crashsdk;

import android.os.Build;
import android.text.TextUtils;

import com.zallarix.crashsdk.utils.Utils;
import com.zallarix.upload.CrashUploadMgr;
import com.zallarix.uploaddata.Utils.LogUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * 处理崩溃信息，输出日志并写入堆栈文件
 */
public class ExceptionHandler {

    /**
     * Built once when the class loads, from android.os.Build fields, one "key:value" pair per
     * line; the same text is logged and written at the end of each stack file.
     */
    private static final String DEVICE_INFO = "Product:" + Build.PRODUCT + "\nCPU_ABI:" + Build.CPU_ABI + "\nTAGS:" + Build.TAGS + "\nVERSION_CODES.BASE:"
            + Build.VERSION_CODES.BASE + "\nMODEL:" + Build.MODEL + "\nSDK:" + Build.VERSION.SDK_INT + "\nVERSION.RELEASE:" + Build.VERSION.RELEASE + "\nDEVICE:" + Build.DEVICE
            + "\nDISPLAY:" + Build.DISPLAY + "\nBRAND:" + Build.BRAND + "\nBOARD:" + Build.BOARD + "\nFINGERPRINT:" + Build.FINGERPRINT + "\nID:" + Build.ID + "\nMANUFACTURER:"
            + Build.MANUFACTURER + "\nUSER:" + Build.USER;
    private static final String TAG = "ExceptionHandler";

    /**
     * isAnr true selects the ANR wording and file name, and in that branch thread is never
     * read; dumpDir is the directory the generated file name is put in.
     */
    public static void handleException(boolean isAnr, String dumpDir, Thread thread, Throwable throwable) {
        String crashType = "";
        if (isAnr) {
            crashType = "ANR Crash, sdkVersion:" + CrashProxy.getSDKVersion();
        } else {
            crashType = "Crash in Thread (" + thread.getId() + ")" + " sdkVersion:" + CrashProxy.getSDKVersion();
        }
        String stackTrace = "";
        // If printStackTrace throws or produces empty text, the check in finally falls back to
        // parseThrowableStacks, so the fallback runs on the exception path as well.
        try {
            //获取堆栈字符串
            Writer info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            throwable.printStackTrace(printWriter);
            stackTrace = info.toString();
        } catch (Exception e) {
            LogUtils.e("ExceptionHandler, handleException err : " + e);
        } finally {
            if (TextUtils.isEmpty(stackTrace)) {
                stackTrace = parseThrowableStacks(throwable);
            }
        }

        // Splitting on newlines sends each frame to the log as its own entry instead of one long
        // message.
        String[] split = stackTrace.split("\n");
        for (String s : split) {
            LogUtils.e(s);
        }
        LogUtils.e(DEVICE_INFO);
        LogUtils.e("异常退出！！！！！！");

        // One timestamp is taken here so the file name reflects the moment of handling rather than
        // the moment of writing.
        long now = System.currentTimeMillis();
        //保存错误日志
        if (!TextUtils.isEmpty(dumpDir)) {
            // File drops a trailing separator, so "/x/logs" and "/x/logs/" both put the file inside
            // logs.
            String fileName = new File(dumpDir).getPath() + File.separator;
            if (isAnr) {
                fileName += buildAnrStackFileName(CrashProxy.getSDKVersion(), now);
            } else {
                fileName += buildCrashStackFileName(CrashProxy.getSDKVersion(), now);
            }
            // Written in this order: a type line ending in a newline, the trace, then the device
            // block; the file is opened in append mode, so a name reused within the same second
            // gets both reports in one file.
            writeStackFile(fileName, new String[]{crashType + "\n", stackTrace, DEVICE_INFO});
            // Runs after writeStackFile and reopens the same file, so the upload manager's crash
            // info lands after the device block.
            handleCrashHead(fileName);
        }

    }


    /**
     * Fallback text is throwable.toString() followed by each non-null frame, each frame prefixed
     * with a tab and ended with a newline; if anything throws, the text built so far is returned.
     */
    private static String parseThrowableStacks(Throwable throwable) {
        StringBuilder stacks = new StringBuilder();
        try {
            stacks.append(throwable.toString());
            for (StackTraceElement ele : throwable.getStackTrace()) {
                if (null == ele) {
                    continue;
                }
                stacks.append("\t");
                stacks.append(ele);
                stacks.append("\n");
            }
        } catch (Exception e) {
            LogUtils.e("ExceptionHandler, parseThrowableStacks err : " + e);
        }
        return stacks.toString();
    }


    /**
     * get java thread by name
     */
    private static Thread getJavaThread(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (TextUtils.equals(t.getName(), name)) {
                    return t;
                } else if (!TextUtils.isEmpty(t.getName())) {
                    if (t.getName().startsWith(name)) {
                        return t;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Nothing is written when the file can neither be found as a regular file nor created;
     * otherwise crashHead is appended to whatever the file already holds.
     */
    private static void handleCrashHead(String fileName) {
        LogUtils.d("handleCrashHead: " + fileName);
        String crashHead = CrashUploadMgr.getInstance().getCrashInfoWhenCrashing();
        FileWriter writer = null;
        File file = createFileReturnFile(fileName);
        if (file != null) {
            try {
                // Append mode true keeps the stack text written just before by writeStackFile.
                writer = new FileWriter(file, true);
                writer.write(crashHead);
                writer.close();
            } catch (IOException e) {
                LogUtils.e("ExceptionHandler, handleCrashHead err : " + e);
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                    LogUtils.e("ExceptionHandler, handleCrashHead close err : " + e);
                }
            }
        }
    }


    // 构造错误报告文件名[sdkver-日期.log]
    private static String buildCrashStackFileName(String strSdkVer, long time) {
        // The time pattern has one-second resolution, so two crashes in the same second map to the
        // same name and their reports are appended together.
        return String.format(Locale.getDefault(), "Stack-[sdkver %s]-%s.log", strSdkVer,
                Utils.getTime(time, "yyyy.MM.dd.HH.mm.ss"));
    }

    // 构造ANR错误报告文件名[sdkver-日期.log]
    private static String buildAnrStackFileName(String strSdkVer, long time) {
        // Same format with an "ANR-" prefix, so ANR reports and ordinary crash reports in one
        // directory can be told apart by name.
        return String.format(Locale.getDefault(), "ANR-Stack-[sdkver %s]-%s.log", strSdkVer,
                Utils.getTime(time, "yyyy.MM.dd.HH.mm.ss"));
    }

    /**
     * 写错误信息到文件
     *
     * @param fileName        保存文件名
     * @param recordInfoArray 记录信息数组
     */
    private static void writeStackFile(String fileName, String[] recordInfoArray) {
        // Array elements are written back to back with no separator, so callers supply any
        // newlines themselves, as handleException does after the crash type.
        FileWriter writer = null;
        File file = createFileReturnFile(fileName);
        if (file != null) {
            try {
                writer = new FileWriter(file, true);
                for (String recordInfo : recordInfoArray) {
                    writer.write(recordInfo);
                }
                writer.close();
            } catch (IOException e) {
                LogUtils.e("ExceptionHandler, writeStackFile err : " + e);
            } finally {
                try {
                    if (writer != null)
                        writer.close();
                } catch (IOException e) {
                    LogUtils.e("ExceptionHandler, writeStackFile close err : " + e);
                }
            }
        }
    }

    /**
     * 创建文件 返回空表示创建失败
     * 创建文件有一些规则:
     * 1、如果文件已存在且是文件，直接返回该文件对象
     * 2、如果同名路径已存在但不是文件，返回空
     * 3、如果文件不存在，则创建文件（必要时创建上级目录），成功后返回文件对象
     *
     * @param fileName 含目录的文件名
     * @return 创建文件对象。空表示创建失败
     */
    private static File createFileReturnFile(String fileName) {
        // An IOException from file creation is logged and turns into a null return, which both
        // writers treat as "skip writing".
        try {
            File file = new File(fileName);
            if (file.exists()) {
                // A directory already sitting at this path yields null instead of being written
                // into.
                if (file.isFile()) {
                    return file;
                } else {
                    return null;
                }
            } else {
                return createOnlyFile(file);
            }
        } catch (IOException e) {
            LogUtils.e("ExceptionHandler, createFileReturnFile err : " + e);
        }
        return null;
    }

    /**
     * 创建文件，上级目录不存在时先创建目录，创建失败返回空
     */
    private static File createOnlyFile(File file) throws IOException {
        // mkdirs runs first, and because of the short-circuit createNewFile is only tried when the
        // directories were actually made; createNewFile returns false if the file already exists,
        // which leads to null here.
        if (!file.getParentFile().exists()) {
            if (file.getParentFile().mkdirs() && file.createNewFile()) {
                return file;
            }
        } else {
            if (file.createNewFile()) {
                return file;
            }
        }
        return null;
    }

    /**
     * 创建文件夹
     *
     * @param dirPath:目录路径
     * @return true or false
     */
    public static boolean createDir(String dirPath) {
        // A null or empty path returns false; an existing path returns true, and otherwise the
        // result of mkdirs is returned, which is false when the directories could not be made.
        if (TextUtils.isEmpty(dirPath)) {
            return false;
        }
        if (!dirPath.endsWith(File.separator)) {
            dirPath += File.separator;
        }
        File file = new File(dirPath);
        if (file.exists()) {
            return true;
        }
        return file.mkdirs();
    }

}
