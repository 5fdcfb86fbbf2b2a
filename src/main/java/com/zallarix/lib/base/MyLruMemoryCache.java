/*
 * A memory cache for Universal Image Loader built on an androidx LruCache from String to Object,
 * sized in bytes. Bitmaps count by their allocation size and any other value counts as zero, so
 * GIF data and other objects add nothing to the byte total. From Honeycomb on, bitmaps that leave
 * the LruCache unrecycled are kept as soft references in a reusable set. addInBitmapOptions takes
 * a fitting one from that set into BitmapFactory.Options.inBitmap, so a decode can reuse its
 * memory. The readers drop recycled bitmaps as soon as they see them.
 */
package com.zallarix.lib.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.collection.LruCache;

import com.zallarix.lib.gif.GifMovieInfo;
import com.zallarix.lib.logger.DLog;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.utils.OSVersionUtils;

import java.lang.ref.SoftReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Only for using with Bitmap being available for hard caching. On Honeycomb
 * and later it allows to use in BitmapFactory.Options also evicted bitmaps from
 * soft references held in {@link MyLruMemoryCache#mReusableBitmaps}
 */
public class MyLruMemoryCache implements MemoryCache {

	/**
	 * Most accessors lock on this instance; getGifMovie locks on the LruCache itself instead.
	 */
	private final LruCache<String, Object> lruCache;

	/**
	 * Stays null before Honeycomb, which turns bitmap reuse off completely.
	 */
	private Set<SoftReference<Bitmap>> mReusableBitmaps;

	public MyLruMemoryCache(final int maxSize) {
		// LruCache needs a positive maximum, so zero or a negative size fails at construction.
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		if (OSVersionUtils.hasHoneycomb()) {
			mReusableBitmaps = Collections.synchronizedSet(new HashSet<SoftReference<Bitmap>>());
		}
		lruCache = new LruCache<String, Object>(maxSize) {

			@Override
			protected int sizeOf(String key, Object obj) {
				if (obj instanceof Bitmap) {
					int size = getBitmapSize((Bitmap) obj);
					// size为0时按1计算
					return size == 0 ? 1 : size;
				} else {
					// Non-bitmap values weigh zero: they never add to the byte total, though a
					// trim can still evict them when they are the eldest entries.
					return 0;
				}
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, Object oldValue, Object newValue) {
				if (DLog.isDebug()) {
					DLog.d("MyLruMemoryCache", "entryRemoved " + size() + "  " + maxSize);
				}
				// Called on eviction, explicit removal and replacement alike, so every bitmap that
				// leaves the cache for any of these reasons enters the reusable set, unless it is
				// already recycled.
				if (OSVersionUtils.hasHoneycomb() && oldValue instanceof Bitmap && !((Bitmap) oldValue).isRecycled()) {
					// The removed entry is a Bitmap on Honeycomb and later,
					// so add it to the reusable set.添加的是从Lrucache中被remove掉的
					mReusableBitmaps.add(new SoftReference<Bitmap>((Bitmap) oldValue));
				}
			}
		};
	}

	/**
	 * @param options - BitmapFactory.Options with out* options populated
	 * @return Bitmap that case be used in inBitmap
	 */
	public Bitmap getBitmapFromReusableSet(BitmapFactory.Options options) {
		Bitmap bitmap = null;
		if (mReusableBitmaps != null && !mReusableBitmaps.isEmpty()) {
			// The set is a synchronized wrapper, but iterating it still needs this explicit lock
			// on the set.
			synchronized (mReusableBitmaps) {
				final Iterator<SoftReference<Bitmap>> iterator = mReusableBitmaps.iterator();
				Bitmap item;
				while (iterator.hasNext()) {
					item = iterator.next().get();
					// Only mutable bitmaps can act as inBitmap; cleared references and immutable
					// bitmaps are removed from the set as the loop passes them.
					if (null != item && item.isMutable()) {
						// Check to see it the item can be used for inBitmap
						if (canUseForInBitmap(item, options)) {
							bitmap = item;
							// Remove from reusable set so it can't be used by
							// another thread
							iterator.remove();
							break;
						}
					} else {
						// Remove from the set if the reference has been cleared.
						iterator.remove();
					}
				}
			}
		}
		return bitmap;
	}

	private static boolean canUseForInBitmap(Bitmap candidate,
			BitmapFactory.Options targetOptions) {
		// Options with no decoded bounds, where both out sizes are zero, can never be matched.
		if (targetOptions.outHeight == 0 && targetOptions.outWidth == 0) {
			return false;
		}
		if (OSVersionUtils.hasKitKat()) {
			// From Android 4.4 (KitKat) onward we can re-use if the byte size of
			// the new bitmap is smaller than the reusable bitmap candidate
			// allocation byte count.
			int width = targetOptions.outWidth / targetOptions.inSampleSize;
			int height = targetOptions.outHeight / targetOptions.inSampleSize;
			int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
			return byteCount <= candidate.getAllocationByteCount();
		} else {
			// On earlier versions, the dimensions must match exactly and the
			// inSampleSize must be 1
			return candidate.getWidth() == targetOptions.outWidth
					&& candidate.getHeight() == targetOptions.outHeight
							&& targetOptions.inSampleSize == 1;
		}
	}

	/**
	 * A helper function to return the byte usage per pixel of a bitmap based on
	 * its configuration.
	 */
	private static int getBytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.ARGB_8888) {
			return 4;
		} else if (config == Bitmap.Config.RGB_565) {
			return 2;
		} else if (config == Bitmap.Config.ARGB_4444) {
			return 2;
		} else if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		}
		// Configs not listed above are counted as one byte per pixel.
		return 1;
	}

	public static int getBitmapSize(Bitmap bitmap) {
		// Example: a 100x100 ARGB_8888 bitmap reports 40000 bytes. On older releases the fallback
		// uses row bytes times height.
		if (OSVersionUtils.hasKitKat()) {
			return bitmap.getAllocationByteCount();
		}
		if (OSVersionUtils.hasHoneycombMR1()) {
			return bitmap.getByteCount();
		}
		// Pre HC-MR1
		return bitmap.getRowBytes() * bitmap.getHeight();
	}

	@Override
	public boolean put(String key, Bitmap bitmap) {
		return putObject(key, bitmap);
	}

	public boolean putGifMovie(String key, GifMovieInfo gifMovieInfo) {
		return putObject(key, gifMovieInfo);
	}

	public GifMovieInfo getGifMovie(String key) {
		Object obj;
		synchronized (lruCache) {
			obj = lruCache.get(key);
		}
		if (obj instanceof GifMovieInfo) {
			GifMovieInfo gifMovieInfo = (GifMovieInfo) obj;
			if (gifMovieInfo != null) {
				return gifMovieInfo;
			}
		}
		return null;
	}

	/**
	 * Inserts only when the key is absent, so an existing entry is never replaced. It still
	 * returns true in that case and returns false only for a null object.
	 */
	public boolean putObject(String key, Object object) {
		if (object != null) {
			synchronized (this) {
				// This lookup also marks the key as recently used, even when nothing new is
				// stored.
				if (lruCache.get(key) == null) {
					lruCache.put(key, object);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public Object getObject(String key) {
		Object obj;
		synchronized (this) {
			obj = lruCache.get(key);
			// A recycled bitmap is removed and reported as null. Non-bitmap values fall through
			// and are returned unchanged.
			if (obj instanceof Bitmap) {
				Bitmap item = (Bitmap) obj;
				if (item != null) {
					if (item.isRecycled()) {
						/**
						 * 把已经回收的Bitmap移除引用，防止以后放置到内存重用时报错
						 */
						lruCache.remove(key);
						return null;
					} else {
						return item;
					}
				}
			}
		}
		return obj;
	}

	@Override
	public Bitmap get(String key) {
		Object obj;
		synchronized (this) {
			obj = lruCache.get(key);
			if (obj instanceof Bitmap) {
				Bitmap item = (Bitmap) obj;
				if (item != null) {
					if (item.isRecycled()) {
						/**
						 * 把已经回收的Bitmap移除引用，防止以后放置到内存重用时报错
						 */
						lruCache.remove(key);
						return null;
					} else {
						return item;
					}
				}
			}
		}
		// Returns null for a missing key and also for keys that hold a non-bitmap value.
		return null;
	}

	@Override
	public Collection<String> keys() {
		return null;
	}

	@Override
	public Bitmap remove(String key) {
		// Rejects null keys explicitly.
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		Object value;
		synchronized (this) {
			value = lruCache.remove(key);
		}
		// A non-bitmap entry is still removed but reported as null.
		return (value instanceof Bitmap) ? (Bitmap) value : null;
	}

	@Override
	public void clear() {
		try {
			lruCache.snapshot().clear();
		} catch (Throwable e) {
		}
		// Every bitmap evicted by this trim passes through entryRemoved and so, unless recycled,
		// ends up in the reusable set.
		lruCache.trimToSize(-1); // -1 will evict 0-sized elements
	}

	/**
	 * @param options - BitmapFactory.Options with out* options populated
	 */
	public static void addInBitmapOptions(BitmapFactory.Options options) {
		// inBitmap only works with mutable bitmaps so force the decoder to
		// return mutable bitmaps.
		options.inMutable = true;
		// Relies on BaseApplication.onCreate having built the cache. Before that no bitmap is
		// reused, though inMutable is still set.
		MyLruMemoryCache cache = BaseApplication.getInstance().getHardBitmapCache();
		if (cache != null) {
			// Try and find a bitmap to use for inBitmap
			Bitmap inBitmap = cache.getBitmapFromReusableSet(options);
			if (inBitmap != null) {
				options.inBitmap = inBitmap;
			}
		}
	}

	public void clearSystemAlbumMemoryCacheWhenOut() {
	}

}
