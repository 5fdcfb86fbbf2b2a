/*
 * Helpers for crash files: MD5 to lowercase hex, time formatting, listing crash directories, and
 * tail reading and rewriting. readFileLabelContentFromEnd walks a file backwards to the block
 * between a label-head line and an end-tag line and reports where it starts; modifyTailContent can
 * then overwrite from that offset and truncate.
 */
package com.zallarix.crashsdk.utils;

import android.util.Pair;

import com.zallarix.uploaddata.Utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    /**
     * Shared by getTime, which resets its pattern on every call; SimpleDateFormat is mutable and
     * not thread-safe, hence the synchronized method.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("", Locale.SIMPLIFIED_CHINESE);

    /**
     * 文件标签内容
     */
    public static class FileLabelContent {
        /**
         * Lines between the label head and the end tag, in file order, excluding both marker
         * lines.
         */
        private final List<String> labelContents;
        /**
         * Byte offset where the label-head line begins, 0 when it is the file's first line, or -1
         * when no label head was found.
         */
        private final long labelContentIndex;

        public FileLabelContent(List<String> labelContents, long labelContentIndex) {
            this.labelContents = labelContents;
            this.labelContentIndex = labelContentIndex;
        }

        public List<String> getLabelContents() {
            return labelContents;
        }

        public long getLabelIndex() {
            return labelContentIndex;
        }
    }

    /**
     * Returns null if the platform lacks MD5, and md5(String) then returns null too.
     */
    public static byte[] md5(byte[] bytes) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            return messageDigest.digest(bytes);
        } catch (NoSuchAlgorithmException e) {

        }
        return null;
    }

    public static String md5(String str) {
        byte[] digest = null;
        try {
            digest = md5(str.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {

        }
        if (digest == null) {
            return null;
        }
        return byteArrToHexString(digest);
    }

    public static String byteArrToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte ele : bytes) {
            // Masking yields 0–255 instead of a negative int; values below 16 get a leading zero
            // so each byte is two digits, e.g. 0x0a becomes "0a", not "a".
            int v = ele & 0xff;
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }

    public static synchronized String getTime(long timeMillis, String pattern) {
        Date date = new Date();
        date.setTime(timeMillis);
        FORMAT.applyPattern(pattern);
        return FORMAT.format(date);
    }

    /**
     * Returns null when the file is missing, a directory or unreadable, or when reading throws; an
     * empty file yields empty content with index -1.
     */
    public static FileLabelContent readFileLabelContentFromEnd(File file, String labelHead, String endTag) {
        if (!(file.exists() && !file.isDirectory() && file.canRead())) {
            return null;
        }

        FileLabelContent fileLabelContent = null;
        RandomAccessFile raf = null;

        try {
            raf = new RandomAccessFile(file, "r");
            long fileLength = raf.length();
            long start = raf.getFilePointer();
            String line = null;
            long curHeadIndex = fileLength + start - 1;
            // An empty file has no last byte: the scan below then does not run.
            raf.seek(Math.max(curHeadIndex, start));
            List<String> fileContent = new ArrayList<>();
            int flag = 0;
            boolean foundEndTag = false;
            boolean isEnd = false;
            long labelHeadIndex = -1L;
            while (curHeadIndex >= start) {
                line = null;
                raf.seek(curHeadIndex);
                int c = raf.read();
                if (c == '\n' || c == '\r') {
                    // On a line break, readLine reads the line that follows it; when the break is
                    // the last byte it returns null, which is replaced by "\n".
                    line = raf.readLine();
                    if (line == null) {
                        line = "\n";
                    }
                    // This extra decrement plus the loop's own one steps past the break byte,
                    // which is why a found head line starts at curHeadIndex + 2.
                    curHeadIndex--;
                    // 未找到结束标签时最多向前查找10行
                    if (!foundEndTag) {
                        // Until the end tag appears, at most 11 line breaks are crossed from the
                        // end; past that the scan gives up with empty content and index -1.
                        if (flag > 10) {
                            break;
                        }
                        ++flag;
                    }
                } else if (curHeadIndex == start) {
                    raf.seek(start);
                    line = raf.readLine();
                    isEnd = true;
                }

                // 解决中文乱码问题
                if (line != null) {
                    // RandomAccessFile.readLine maps each byte to one char, so re-encoding as
                    // ISO-8859-1 restores the raw bytes for UTF-8 decoding.
                    line = new String(line.getBytes("ISO-8859-1"), "UTF-8");
                }

                if (line != null) {
                    // Lines below the end tag are ignored; after it, lines are collected until one
                    // starting with labelHead stops the scan.
                    if (!foundEndTag && line.trim().startsWith(endTag)) {
                        foundEndTag = true;
                    } else if (foundEndTag) {
                        if (line.trim().startsWith(labelHead)) {
                            labelHeadIndex = isEnd ? 0 : curHeadIndex + 2;
                            break;
                        } else {
                            fileContent.add(line);
                        }
                    }
                }
                --curHeadIndex;
            }
            Collections.reverse(fileContent);
            fileLabelContent = new FileLabelContent(fileContent, labelHeadIndex);
        } catch (Exception e) {
            LogUtils.e("readFileLabelContentFromEnd, error: " + e.getMessage());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {

                }
            }
        }

        return fileLabelContent;
    }

    /**
     * Overwrites the file from labelHeadIndex with UTF-8 content and truncates right after it; a
     * negative or out-of-range index appends instead. A 100-byte file, index 60 and 10 content
     * bytes give a 70-byte file. Returns false if the file is unusable or writing fails.
     */
    public static boolean modifyTailContent(File file, long labelHeadIndex, String content) {
        if (!(file.exists() && !file.isDirectory() && file.canRead())) {
            return false;
        }
        boolean isSuccess = false;
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(file, "rw");
            long fileLen = raf.length();
            if (labelHeadIndex < 0 || fileLen <= labelHeadIndex) {
                labelHeadIndex = fileLen;
            }
            byte[] rep = content.getBytes("UTF-8");
            fileLen = labelHeadIndex + rep.length;
            raf.seek(labelHeadIndex);
            raf.write(rep);
            raf.setLength(fileLen);
            isSuccess = true;
        } catch (Exception e) {
            LogUtils.e("modifyTailContent, error: " + e.getMessage());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException e) {

                }
            }
        }
        return isSuccess;
    }

    /**
     * Returns the trimmed last line with its start offset, or null for a missing, unreadable or
     * empty file. For "ab\ncd\n" the scan stops at the newline at 2, reads "cd\n" and returns
     * ("cd", 3).
     */
    public static Pair<String, Long> readLastLine(File file) {
        if (!(file.exists() && !file.isDirectory() && file.canRead())) {
            return null;
        }
        RandomAccessFile raf = null;
        boolean scanned = false;
        Pair<String, Long> pair = null;

        try {
            raf = new RandomAccessFile(file, "r");
            long len = raf.length();
            if (len == 0L) {
                return null;
            } else {
                long pos = len - 1;
                // A one-byte file is its own last line, starting at 0.
                scanned = pos == 0;
                // The final byte is skipped before any read, so a trailing newline does not end
                // the search.
                while (pos > 0) {
                    --pos;
                    raf.seek(pos);
                    if (raf.readByte() == '\n') {
                        break;
                    }
                    // No newline before the last line: reading restarts at 0 and the reported
                    // offset becomes 0.
                    if (pos == 0) {
                        raf.seek(0);
                        scanned = true;
                    }
                }
                byte[] bytes = new byte[(int) (len - pos)];
                raf.read(bytes);
                pair = new Pair<>(new String(bytes, "UTF-8").trim(), scanned ? 0 : pos + 1);
            }
        } catch (Exception e) {
            LogUtils.e("readLastLine, error: " + e.getMessage());
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception e) {

                }
            }
        }

        return pair;
    }

    /**
     * Collects paths of regular files directly inside each directory, not descending into
     * subdirectories; non-directory entries are skipped. An exception, such as from a null array,
     * ends the scan and returns the paths gathered so far.
     */
    public static List<String> getCrashFile(String[] crashDirs) {
        File file;
        List<String> crashFileList = new ArrayList<>();
        try {
            for (String crashDir : crashDirs) {
                file = new File(crashDir);
                if (file.isDirectory()) {
                    // 获取目录下所有Crash文件的路径
                    File[] crashFiles = file.listFiles();
                    if (crashFiles != null && crashFiles.length > 0) {
                        for (File f : crashFiles) {
                            if (f.isFile()) {
                                crashFileList.add(f.getPath());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG + ", getCrashFile err: " + e);
        }
        return crashFileList;
    }

}
