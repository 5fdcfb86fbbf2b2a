/*
 * A lazily created singleton that holds the host Application and sets up Universal Image Loader.
 * onCreate stores the Application once, sets the file root, then builds a memory cache of a
 * quarter of the app's memory class and a disk cache under the picture cache path. The same
 * MyLruMemoryCache backs the put and get helpers for bitmaps, GIF data and other objects. Each
 * helper locks on that cache and returns false or null until onCreate has run.
 */
package com.zallarix.lib.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.zallarix.lib.filemanager.FileManager;
import com.zallarix.lib.gif.GifMovieInfo;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.regex.Pattern;

public class BaseApplication {

	public static final String TAG = "BaseApplication";

	/**
	 * Created on the first getInstance call; the private constructor leaves that as the only way
	 * to obtain the object.
	 */
	private static BaseApplication instance;

	private Application app;

	public Application getApplication() {
		return app;
	}
	
	public static BaseApplication getInstance() {
		if(instance == null) {
			instance = new BaseApplication();
		}
		return instance;
	}

	private BaseApplication() {
	}

	/**
	 * The default display options cache images both in memory and on disk.
	 */
	public DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public void onCreate(Application app) {
		// The guard turns later calls into no-ops, so the file root and the image loader are set
		// up only once.
		if (this.app == null) {
			this.app = app;
			FileManager.setAppRootDir(app, "zallarix");
			initImageLoader();
		}
	}

	private void initLog4j() {
	}

	private ImageLoaderConfiguration.Builder builder;

	private ImageLoaderConfiguration imageLoaderConfiguration;

	private MyLruMemoryCache memoryCache;

	private void initImageLoader() {
		ActivityManager manager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in megabytes. For example, 192 MB becomes 201326592 bytes, and a
		// quarter of that gives a 50331648-byte cache.
		int memoryClass = manager.getMemoryClass() * 1024 * 1024;
		int memoryCacheSize  = memoryClass / 4;

		File cacheDir = new File(FileManager.getPicCachePath());
		builder = new ImageLoaderConfiguration.Builder(app);
		builder.memoryCacheSize(memoryCacheSize);
		// The threadPoolSize(15) set here is replaced two lines later by the CPU core count.
		builder.tasksProcessingOrder(QueueProcessingType.LIFO)
				.threadPoolSize(15);
		// 获取CPU核数，根据CPU数来确定
		builder.threadPoolSize(getNumCores());
		// 设置线程的优先级
		builder.threadPriority(Thread.NORM_PRIORITY - 2);
		// 设置Image sd卡缓存的大小为400M。
		builder.diskCacheSize(400 * 1024 * 1024);
		// The same instance goes to the loader and into memoryCache, so images decoded by the
		// loader and entries added through putBitmap share one byte budget.
		memoryCache =  new MyLruMemoryCache(memoryCacheSize);

		builder.memoryCache(memoryCache);

		// 设置屏幕显示某张图的最大宽高
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Caps decoded images kept in memory at the screen size in pixels.
		builder.memoryCacheExtraOptions(dm.widthPixels, dm.heightPixels);
		builder.diskCacheFileCount(1000);
		try {
			// This LruDiskCache is limited to 100 MB, not the 400 MB set above. If it throws
			// IOException, only the stack trace is printed and no disk cache is set by this call.
			builder.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 100 * 1024 * 1024L));
		} catch (IOException e) {
			e.printStackTrace();
		}
		builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		// 设置连接时长等
		builder.imageDownloader(new BaseImageDownloader(app,
				5 * 1000, 30 * 1000));
		builder.defaultDisplayImageOptions(displayImageOptions);
		// init must run before getFileFromDiskCache or any image load uses the loader.
		imageLoaderConfiguration = builder.build();
		imageLoader.init(imageLoaderConfiguration);
	}

	/**
	 * 获取CPU的个数
	 */
	public static int getNumCores() {
		try {
			class CpuFilter implements FileFilter {
				@Override
				public boolean accept(File pathname) {
					// 检查文件是否cpu的文件
					if (Pattern.matches("cpu[0-9]", pathname.getName())) {
						return true;
					}
					return false;
				}
			}

			File dir = new File("/sys/devices/system/cpu/");
			// 过滤cpu的文件数目
			File[] files = dir.listFiles(new CpuFilter());
			// If the directory cannot be listed, listFiles returns null and the dereference
			// throws. The catch then lets the method return 1.
			return files.length;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	public void onTerminate() {
	}

	public void setCompressQuality(int quality){
	}

	// =================图片缓存部分 begin =====================================

	public boolean putBitmap(String key, Bitmap bitmap) {
		// memoryCache is null before onCreate, so every cache helper returns false or null until
		// then.
		if(getHardBitmapCache() == null) return false;
		if(bitmap != null) {
			// Locks the same object that MyLruMemoryCache synchronises on internally, so these
			// calls are serialised with the loader's own cache access.
			synchronized (getHardBitmapCache()) {
				return getHardBitmapCache().putObject(key, bitmap);
			}
		}
		return false;
	}

	public Bitmap getBitmap(String key) {
		if(getHardBitmapCache() == null) return null;
		Bitmap bitmap;
		synchronized (getHardBitmapCache()) {
			bitmap = getHardBitmapCache().get(key);
			// Reports a recycled bitmap as a miss, so callers never get one to draw.
			if(bitmap != null && bitmap.isRecycled()) {
				return null;
			}
		}
		return bitmap;
	}

	//gif缓存部分
	public boolean putGifMovieInfo(String key, GifMovieInfo gifMovieInfo) {
		if(getHardBitmapCache() == null) return false;
		if(gifMovieInfo != null) {
			synchronized (getHardBitmapCache()) {
				return getHardBitmapCache().putObject(key, gifMovieInfo);
			}
		}
		return false;
	}

	public GifMovieInfo getGifMovieInfo(String key) {
		if(getHardBitmapCache() == null) return null;
		synchronized (getHardBitmapCache()) {
			// Returns null when the key is missing or holds something other than GifMovieInfo.
			return getHardBitmapCache().getGifMovie(key);
		}
	}

	/**
	 * 缓存对象
	 */
	public boolean putCacheObject(String key, Object object) {
		if(getHardBitmapCache() == null) return false;
		if(object != null) {
			synchronized (getHardBitmapCache()) {
				return getHardBitmapCache().putObject(key, object);
			}
		}
		return false;
	}

	/**
	 * 获取缓存对象
	 */
	public Object getCachedObject(String key) {
		if(getHardBitmapCache() == null) return null;
		synchronized (getHardBitmapCache()) {
			// Returns whatever is stored under the key, which may be a Bitmap, GifMovieInfo or any
			// other object.
			return getHardBitmapCache().getObject(key);
		}
	}

	public MyLruMemoryCache getHardBitmapCache() {
		return memoryCache;
	}

	public void clearSystemAlbumMemoryCacheWhenOut() {
		memoryCache.clearSystemAlbumMemoryCacheWhenOut();
	}

	// =================图片缓存部分 end =====================================

	public File getFileFromDiskCache(String uri) {
		// Looks up the file that the loader's disk cache holds for this URI; the loader must
		// already be initialised by onCreate.
		return imageLoader.getDiskCache().get(uri);
	}
}
