/*
 * Builds absolute directory paths for the app's media, cache, log, database and download files,
 * and creates each directory on disk as it is handed out. Paths come from three roots. The first
 * is basePath: the app's external files directory, or the internal files directory plus a
 * subfolder when external storage is not mounted or has no files directory. The second is the
 * external cache directory, with the same internal fallback. The third is a pair of fixed roots on
 * shared external storage.
 * basePath is set by setAppRootDir or lazily on first use. Every getter appends one subfolder name
 * plus a trailing separator and calls mkDir before returning.
 */
package com.zallarix.lib.filemanager;

import android.app.Application;
import android.os.Environment;
import android.text.TextUtils;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.logger.DLog;

import java.io.File;

/**
 * 文件管理器
 */
public class FileManager {

    /**
     * Root for the getters built on getBasePath. It is null until setAppRootDir runs, which falls
     * back to the internal folder when external storage is mounted but getExternalFilesDir
     * returns null.
     */
    private static String basePath;
    /**
     * Computed once at class load from the shared external storage root, so later changes in
     * storage state are not reflected here.
     */
    private static String basePicturesPath = Environment.getExternalStorageDirectory().toString() + "/Pictures";
    /**
     * Evaluated during class initialization, so BaseApplication.getInstance() must already return
     * an instance with its application when FileManager is first used.
     */
    private static String basePicCachePath = Environment.getExternalStorageDirectory().toString() + "/" + BaseApplication.getInstance().getApplication().getPackageName();

    /**
     * Subfolder names appended to one of the roots. For example, getCutPath yields basePath +
     * "/cut/".
     */
    private static final String PATH_MEDIA = "media";
    private static final String PATH_PUBLISH_PIC = "publish_pic";
    private static final String PATH_LOCAL_PIC_CACHE = "local_pic_cache";
    private static final String PATH_PIC_CACHE = "pic_cache";
    private static final String PATH_SAVED_IMAGE = "Youxin";
    private static final String PATH_CUT = "cut";
    private static final String PATH_VIDEO = "video";
    private static final String PATH_DOWNLOAD = "download";
    private static final String PATH_LOG = "log";
    private static final String PATH_CRASH = "crash";
    private static final String PATH_DEVICE_ID = "deviceId";
    private static final String PATH_TEMP = "temp";
    private static final String PATH_ACCOUNT_TEMP = "account_temp";
    private static final String PATH_VIDEO_COMPRESS = "compress_video";
    private static final String PATH_COMPRESS = "compress";
    private static final String PATH_DB = "db";
    /**
     * Contains a separator itself, so mkdirs creates both the download level and the gamedata
     * level beneath it.
     */
    private static final String PATH_GAME_DATA = "download/gamedata";
    private static final String PATH_PHOTO = "photo";
    private static final String PATH_GIF = "gif";

    /**
     * 应用根目录设置,在application中调用
     */
    public static void setAppRootDir(Application application, String defaultPath) {
        StringBuilder sbPath = createPathBuilder();
        // With storage mounted, the app-specific external files directory becomes the root.
        File fileRoot = isExistSDCard() ? application.getExternalFilesDir(null) : null;
        if (fileRoot != null) {
            basePath = fileRoot.getAbsolutePath();
        } else {
            // Fallback when storage is not mounted or has no files directory: internal files
            // directory plus defaultPath. Called from getBasePath, this gives filesDir + "/" +
            // packageName.
            basePath = sbPath.append(application.getApplicationContext().getFilesDir().toString()).append(File.separator).append(defaultPath).toString();
        }
        // Does nothing while basePath is still null or empty, so no root folder is created in that
        // case.
        createBaseFolder();
    }

    /**
     * 获取用于存放要发布图片的路径 SD/Android/data/[packageName]/Cache/publish_pic/
     * 当app进入系统回收时，数据将被清除
     */
    public static String getPublishPicCachePath() {
        // The cache root is resolved again on every call. A change in mount state between calls
        // can therefore switch results between the external cache and the internal fallback.
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_PUBLISH_PIC).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取本地图片缓存路径 SD/Android/data/[packageName]/Cache/local_pic_cache/
     * 当app进入系统回收时，数据将被清除
     */
    public static String getLocalPicCachePath() {
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_LOCAL_PIC_CACHE).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取图片缓存路径 SD/Android/data/[packageName]/Cache/pic_cache/
     * 当app进入系统回收时，数据将被清除
     */
    public static String getPicCachePath() {
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_PIC_CACHE).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取永久保存图片的路径 SD/Pictures/Youxin/
     */
    public static String getSavedImagePath() {
        // Built on the shared Pictures root rather than on the app-specific directories.
        String path = createPathBuilder().append(getPicturesBasePath()).append(File.separator).append(PATH_SAVED_IMAGE).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取cut目录路径 SD/Android/data/[packageName]/Files/cut/
     */
    public static String getCutPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_CUT).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取用于存放压缩视频的路径 SD/Android/data/[packageName]/Files/compress_video/
     */
    public static String getVideoCompressPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_VIDEO_COMPRESS).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取视频缓存路径 SD/[packageName]/video/
     */
    public static String getVideoPath() {
        // Built on the package-named folder at the external storage root, not on basePath or the
        // cache directory.
        String path = createPathBuilder().append(getPicCacheBasePath()).append(File.separator).append(PATH_VIDEO).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取文件下载路径 SD/Android/data/[packageName]/Files/download/
     */
    public static String getDownloadPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_DOWNLOAD).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取崩溃日志文件路径 SD/Android/data/[packageName]/Cache/crash/
     */
    public static String getCrashPath() {
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_CRASH).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取日志文件路径 SD/Android/data/[packageName]/Cache/log/
     */
    public static String getLogPath() {
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_LOG).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取临时文件路径 SD/Android/data/[packageName]/Cache/temp/
     */
    public static String getTempPath() {
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_TEMP).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取压缩文件路径 SD/Android/data/[packageName]/Cache/compress/
     */
    public static String getCompressPath() {
        String path = createPathBuilder().append(getBaseAppCacheDir()).append(File.separator).append(PATH_COMPRESS).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取媒体相关文件临时的路径 SD/Android/data/[packageName]/Files/media/
     */
    public static String getMediaPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_MEDIA).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取账号相关文件临时的路径 SD/Android/data/[packageName]/Files/account_temp/
     */
    public static String getAccountTempPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_ACCOUNT_TEMP).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取数据库存放路径 SD/Android/data/[packageName]/Files/db/
     */
    public static String getDBPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_DB).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取游戏数据保存路径 SD/Android/data/[packageName]/Files/download/gamedata/
     */
    public static String getGAMEDATAPath() {
        // Resolves to basePath/download/gamedata/, so it sits inside the directory returned by
        // getDownloadPath.
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_GAME_DATA).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取拍照照片保存路径
     */
    public static String getPhotoPath() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_PHOTO).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取gif保存路径
     */
    public static String getGifDir() {
        String path = createPathBuilder().append(getBasePath()).append(File.separator).append(PATH_GIF).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    /**
     * 获取deviceId保存路徑
     */
    public static String getDeviceIdDir() {
        // Shares the package-named external root with getVideoPath.
        String path = createPathBuilder().append(getPicCacheBasePath()).append(File.separator).append(PATH_DEVICE_ID).append(File.separator).toString();
        mkDir(path);
        return path;
    }

    private static StringBuilder createPathBuilder() {
        return new StringBuilder();
    }

    private static void createBaseFolder() {
        if (!TextUtils.isEmpty(basePath)) {
            mkDir(basePath);
        }
    }

    /**
     * Creates the whole missing directory chain. A failure is only logged, and callers still
     * receive and use the path.
     */
    private static void mkDir(String dirPath) {
        File file = new File(dirPath);
        // Any existing path is left as is, including a plain file with that name.
        if (!file.exists()) {
            boolean result = file.mkdirs();
            if (result) {
                DLog.i(FileManager.class.getSimpleName(), "base path = " + basePath + " 目录创建成功");
            } else {
                DLog.i(FileManager.class.getSimpleName(), "base path = " + basePath + " 目录创建失败");
            }
        }
    }

    /**
     * Lazily initializes basePath using the package name as the fallback subfolder when
     * setAppRootDir was not called first.
     */
    private static String getBasePath() {
        if (TextUtils.isEmpty(basePath)) {
            // Delegates to the same setup used at startup, so the root folder is created here as a
            // side effect.
            setAppRootDir(BaseApplication.getInstance().getApplication(), BaseApplication.getInstance().getApplication().getPackageName());
        }
        return basePath;
    }

    private static String getPicturesBasePath() {
        return basePicturesPath;
    }

    /**
     * Not cached. It returns the external cache directory when storage is mounted and that
     * directory is non-null, otherwise filesDir/packageName.
     */
    private static String getBaseAppCacheDir() {
        Application application = BaseApplication.getInstance().getApplication();
        StringBuilder sbCachePath = createPathBuilder();
        // Also covers the case where storage is mounted but getExternalCacheDir returns null,
        // which falls through to the internal path.
        if (isExistSDCard()) {
            File fileCacheDir = application.getExternalCacheDir();
            if (fileCacheDir != null) {
                return fileCacheDir.getAbsolutePath();
            }
        }
        return sbCachePath.append(application.getApplicationContext().getFilesDir().toString()).append(File.separator).append(application.getPackageName()).toString();
    }

    private static String getPicCacheBasePath() {
        return basePicCachePath;
    }

    /**
     * True only for MEDIA_MOUNTED, so read-only or removed storage counts as absent.
     */
    private static boolean isExistSDCard() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * These return paths under the package-named external root without a trailing separator, and
     * unlike the other getters they do not create the directory.
     */
    public static String getOldPicCacheDir() {
        return getPicCacheBasePath() + File.separator + PATH_PIC_CACHE;
    }

    public static String getOldLocalPicCacheDir() {
        return getPicCacheBasePath() + File.separator + PATH_LOCAL_PIC_CACHE;
    }

    public static String getOldPublishPicCacheDir() {
        return getPicCacheBasePath() + File.separator + PATH_PUBLISH_PIC;
    }

    /**
     * Each getter creates its directory if absent, and the resulting directory is then passed to
     * FileUtil.delete.
     */
    public static void deleteFolders() {
        FileUtil.delete(new File(getCompressPath()));
        FileUtil.delete(new File(getLocalPicCachePath()));
    }

}
