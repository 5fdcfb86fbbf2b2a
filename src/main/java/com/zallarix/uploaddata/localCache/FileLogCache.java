/*
 * Keeps one Java-serialized object per client id as a file in the upload cache directory, named
 * clientid_count_timestamp.uplog. save writes a file only for an id with no file yet; for an id
 * that already has one it only renames the file with count + 1 and a fresh timestamp, leaving the
 * content as first written. find scans the directory and matches the text before the first "_".
 * getAll deserializes every .uplog file and deletes unreadable ones, and checkFilesLimit prunes
 * files older than three days once more than 200 files exist. All state lives on disk; the
 * singleton holds only constants.
 */
package com.zallarix.uploaddata.localCache;

import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.FileUtil;
import com.zallarix.uploaddata.Utils.LogUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class FileLogCache implements ILogOpt {
    /**
     * Checked against every regular file in the directory, not only .uplog files.
     */
    private final int FILE_COUNT_LIMIT = 200;
    public static final String LOG_FILE_SPLIT = "_";
    private static final String LOG_FILE_SUFFIX = ".uplog";
    /**
     * 3 days in milliseconds is 259,200,000, which still fits in int arithmetic before widening to
     * long.
     */
    private static final long FILE_TIME_LIMIT = 3 * 24 * 60 * 60 * 1000;
    private final String TAG = "FileLogCache";
    private static FileLogCache sInstance = new FileLogCache();
    /**
     * The timestamp itself contains "_", so a name such as "id_1_<date>_<time>.uplog" splits into
     * four parts; only parts 0 and 1 are read.
     */
    private static final SimpleDateFormat FILE_NAME_FORMATTER = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS", Locale.US);

    private FileLogCache() {
    }

    public static FileLogCache getInstance() {
        return sInstance;
    }

    @Override
    public void save(String clientid, Object object) {
        // When a file exists for this id, the object argument is ignored and only the count and
        // timestamp in the name change.
        String path = find(clientid);
        if (!TextUtils.isEmpty(path)) {
            addRecord(path);
            return;
        }
        File directory = FileUtil.getUploadCacheDirectory();
        if (directory == null) {
            return;
        }
        // A new id starts with count 1.
        String pathName = directory.getAbsolutePath() + "/" + clientid + LOG_FILE_SPLIT + "1" + LOG_FILE_SPLIT + FILE_NAME_FORMATTER.format(new Date()) + LOG_FILE_SUFFIX;
        LogUtils.d("FileLogCache, file write to = " + pathName);
        File file = new File(pathName);
        if (file.getParentFile() == null) {
            LogUtils.d("FileLogCache, save file.getParentFile() is null, path: " + pathName);
            return;
        }
        if (!file.getParentFile().exists()) {
            if (!file.getParentFile().mkdirs()) {
                LogUtils.d("FileLogCache, save file.getParentFile().mkdirs failed, path: " + pathName);
            }
        }
        // Removes any file already at this exact name so createNewFile can succeed.
        if (file.exists()) {
            if (!file.delete()) {
                LogUtils.d("FileLogCache, save file.delete failed: " + file.getPath());
            }
        }
        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // createNewFile returns false if the file still exists, and then nothing is written.
            if (file.createNewFile()) {
                fileOutputStream = new FileOutputStream(file);
                objectOutputStream = new ObjectOutputStream(fileOutputStream);
                objectOutputStream.writeObject(object);
            } else {
                LogUtils.d("FileLogCache, save createNewFile failed path: " + pathName);
            }
        } catch (IOException e) {
            LogUtils.e("FileLogCache, save err: " + e);
        } finally {
            // Closing the object stream flushes the serialized bytes; the second close covers a
            // failure while building the object stream.
            FileUtil.closeIO(objectOutputStream);
            FileUtil.closeIO(fileOutputStream);
        }
    }

    @Override
    public Object getByKey(String clientid) {
        // Uses the same first-match lookup as save; returns null when no file matches or
        // deserialization fails, and does not delete unreadable files.
        String path = find(clientid);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        LogUtils.d("FileLogCache, file read form = " + path);
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                return objectInputStream.readObject();
            } catch (Exception e) {
                LogUtils.e("FileLogCache, getByKey err: " + e);
            } finally {
                FileUtil.closeIO(objectInputStream);
                FileUtil.closeIO(fileInputStream);
            }
        }
        return null;
    }

    /**
     * Reads a file named by its full path, for example one returned by getAllFile; it never
     * deletes on failure.
     */
    public Object getByPath(String path) {
        File file = new File(path);
        LogUtils.d("FileLogCache, file read form = " + path);
        Object object = null;
        if (file.exists()) {
            FileInputStream fileInputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                objectInputStream = new ObjectInputStream(fileInputStream);
                object = objectInputStream.readObject();
            } catch (Exception e) {
                LogUtils.e("FileLogCache, file read error = " + path + " err:"+ e);
            } finally {
                FileUtil.closeIO(objectInputStream);
                FileUtil.closeIO(fileInputStream);
            }
            return object;
        } else {
            LogUtils.d("FileLogCache, file no exit = " + path);
            return null;
        }
    }

    public boolean hasLogFile() {
        List<String> path = getAllFile();
        // Counts every directory entry, including subfolders and files without the .uplog suffix.
        if (path == null || path.size() <= 0) {
            return false;
        }
        return true;
    }

    /**
     * Returns null when the directory is unavailable and an empty list when it exists but is
     * empty; entries are not filtered.
     */
    public List<String> getAllFile() {
        File dir = FileUtil.getUploadCacheDirectory();
        if (dir == null || !dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<String> objects = new LinkedList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            objects.add(file.getPath());
        }
        return objects;
    }

    public List<Object> getAll() {
        File dir = FileUtil.getUploadCacheDirectory();
        if (dir == null || !dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        List<Object> objects = new LinkedList<>();
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            // Skips subfolders and other files; readFromFile returns null and deletes corrupt
            // files, so those are left out of the result.
            if(file.isFile() && file.getPath().endsWith(LOG_FILE_SUFFIX)){
                Object object = readFromFile(file);
                if (object != null) {
                    objects.add(object);
                }
            }
        }
        return objects;
    }

    public void checkFilesLimit() {
        File dir = FileUtil.getUploadCacheDirectory();
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] results = dir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });
        // Pruning starts only above the limit, for example at 201 files but not at 200; since only
        // old files are removed, the count can stay above 200.
        if (results != null && results.length > FILE_COUNT_LIMIT) {
            deletePostFile(results);
        }
    }

    /**
     * 删除3 天前的文件
     */
    private void deletePostFile(File[] results) {
        LogUtils.d("FileLogCache, deletePostFile");
        List<File> files = new LinkedList<File>(Arrays.asList(results));
        for (Iterator<File> iterator = files.iterator(); iterator.hasNext(); ) {
            File file = iterator.next();
            // File.lastModified returns 0 when the time can't be read, so such files count as
            // older than the limit.
            if (System.currentTimeMillis() - file.lastModified() > FILE_TIME_LIMIT) {
                LogUtils.d("FileLogCache, deletePostFile delete = " + file.getPath());
                if (!file.delete()) {
                    LogUtils.d("FileLogCache, deletePostFile temp.delete failed: " + file.getPath());
                }
                iterator.remove();
            }
        }
    }

    /**
     * 读取file中的object 数据，读取失败时删除该文件
     */
    private Object readFromFile(File file) {
        LogUtils.d("FileLogCache, read from " + file.getPath());
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            objectInputStream = new ObjectInputStream(fileInputStream);
            return objectInputStream.readObject();
        } catch (Exception e) {
            // Any read error, including an unknown class, deletes the file so later scans don't
            // meet it again.
            if (!file.delete()) {
                LogUtils.d("FileLogCache, readFromFile file.delete failed: " + file.getPath());
            }
            LogUtils.e("FileLogCache, readFromFile err: " + e);
        } finally {
            FileUtil.closeIO(objectInputStream);
            FileUtil.closeIO(fileInputStream);
        }
        return null;
    }

    public void delete(String clientid) {
        String path = find(clientid);
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (!file.delete()) {
                LogUtils.d("FileLogCache, delete file.delete failed: " + path);
            }
        }
    }

    /**
     * Returns the first match in listFiles order. An id that contains "_" never matches, because
     * part 0 ends at the first "_".
     */
    private String find(String clientid) {
        if (TextUtils.isEmpty(clientid)) {
            return null;
        }
        File dir = FileUtil.getUploadCacheDirectory();
        if (dir == null || !dir.exists()) {
            return null;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            if (file.isFile()) {
                String filename = file.getName();
                String[] fileinfo;
                // split takes a regex; "_" has no special meaning there, so it splits on each
                // underscore.
                fileinfo = filename.split(LOG_FILE_SPLIT);
                if (clientid.equals(fileinfo[0])) {
                    return file.getPath();
                }
            }
        }
        return null;
    }

    private void addRecord(String path) {
        File file = new File(path);
        String filename = file.getName();
        String[] fileinfo;
        fileinfo = filename.split(LOG_FILE_SPLIT);
        // Part 1 is the count; "id_3_<ts>.uplog" becomes "id_4_<new ts>.uplog". A non-numeric part
        // throws NumberFormatException out of save.
        int num = Integer.parseInt(fileinfo[1]) + 1;
        String filename_new = fileinfo[0] + LOG_FILE_SPLIT + num + LOG_FILE_SPLIT + FILE_NAME_FORMATTER.format(new Date()) + LOG_FILE_SUFFIX;
        // The directory prefix is the path with the file name cut off, so it keeps its trailing
        // separator; the extra "/" added in renameFile is collapsed by File.
        renameFile(file.getPath().substring(0, file.getPath().length() - filename.length()), filename, filename_new);
    }

    private void renameFile(String path, String oldname, String newname) {
        try {
            if (!oldname.equals(newname)) {
                File oldfile = new File(path + "/" + oldname);
                File newfile = new File(path + "/" + newname);
                if (!oldfile.exists()) {
                    return;
                }
                // If the target name already exists the rename is skipped, leaving the old name
                // and count unchanged.
                if (newfile.exists()) {
                    LogUtils.w(newname + "已经存在！");
                } else {
                    // Only the name changes; the serialized content is unchanged.
                    if (!oldfile.renameTo(newfile)) {
                        LogUtils.d("FileLogCache renameFile renameTo failed, path: " + path);
                    }
                }
            } else {
                LogUtils.w("新文件名和旧文件名相同...");
            }
        } catch (Exception e) {
            LogUtils.e("FileLogCache renameFile err: " + e);
        }
    }

}
