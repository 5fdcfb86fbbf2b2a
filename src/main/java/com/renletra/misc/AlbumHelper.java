/*
 * Reads the device's pictures from MediaStore and groups them into albums (buckets), each album's
 * pictures newest first, the albums in the order of their newest picture. Also turns a MediaStore
 * content URI into a file URI when the row has a file path.
 */
package com.renletra.misc;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renletra.obj.ImageBucket;
import com.renletra.obj.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Process-wide singleton. It caches the albums after the first successful read, and init must give
 * it a context before the first read.
 */
public class AlbumHelper {
    private static AlbumHelper sInstance;

    private Context mContext;
    /**
     * A LinkedHashMap keyed by bucket id, so albums keep the order in which their first row
     * arrived. Because rows come newest first, that is the order of each album's newest picture.
     */
    private final Map<String, ImageBucket> mBuckets = new LinkedHashMap<String, ImageBucket>();
    private boolean mHasBuilt = false;

    public static AlbumHelper getHelper() {
        if (sInstance == null) {
            sInstance = new AlbumHelper();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so no activity is held by the singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * Reads MediaStore again when refresh is set or nothing was read yet.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !mHasBuilt) {
            buildImagesBucketList();
        }
        // A fresh list on each call, so callers can reorder it without touching the map. The
        // ImageBucket objects inside it are still shared.
        return new ArrayList<ImageBucket>(mBuckets.values());
    }

    private void buildImagesBucketList() {
        // Emptied first so a refresh does not append to albums read before.
        mBuckets.clear();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.DATE_MODIFIED};
        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            // A null cursor reads no rows; mHasBuilt is still set, and the album list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                String bucketId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
                String bucketName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                ImageItem item = new ImageItem();
                item.setImageId(String.valueOf(id));
                // Example: id 42 gives the EXTERNAL_CONTENT_URI path followed by "/42".
                item.setImageUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                item.setImagePath(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
                item.setThumbnailPath("");
                // Dates are compared as text: padded so a longer number never sorts first by length.
                item.setDateAdded(String.format(Locale.US, "%013d", cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED))));
                item.setModifiedTime(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)));

                // Rows with no bucket id all go into one album under the key "", and a missing
                // name becomes "".
                String key = bucketId == null ? "" : bucketId;
                ImageBucket bucket = mBuckets.get(key);
                if (bucket == null) {
                    bucket = new ImageBucket(bucketName == null ? "" : bucketName);
                    mBuckets.put(key, bucket);
                }
                // Rows arrive in DATE_ADDED descending order, so each album's list runs newest
                // first and its first item is its newest picture.
                bucket.getImageList().add(item);
            }
            mHasBuilt = true;
        } catch (Exception e) {
            CCLog.e("AlbumHelper", "read pictures fail:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The file URI of a MediaStore row that has a file path, else the URI itself.
     */
    public static Uri fromMediaUriToFileUri(Context context, Uri uri) {
        String path = queryDataColumn(context, uri, null, null);
        return TextUtils.isEmpty(path) ? uri : Uri.fromFile(new File(path));
    }

    static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            CCLog.e("AlbumHelper", "query path fail:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached when there is no cursor, no row, or an exception, so callers must handle null.
        return null;
    }
}
