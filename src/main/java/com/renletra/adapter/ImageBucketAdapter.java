/*
 * Rows of the album list: each album's newest picture (the default picture until it has loaded),
 * name and number of pictures. A tapped row goes to the OnItemClickListener.
 */
package com.renletra.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.activity.PhotoAlbumActivity;
import com.renletra.activity.PhotoAlbumForResultActivity;
import com.renletra.obj.ImageBucket;
import com.renletra.obj.ImageItem;

import java.util.List;

/**
 * Keeps the caller's bucket list as given, without copying, so changes to it show after
 * notifyDataSetChanged.
 */
public class ImageBucketAdapter extends BaseAdapter {
    private final Activity mAct;
    private final List<ImageBucket> mBuckets;
    /**
     * May be null, in which case row taps do nothing.
     */
    private OnItemClickListener mListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public ImageBucketAdapter(Activity act, List<ImageBucket> buckets) {
        mAct = act;
        mBuckets = buckets;
        // Prepares the image library before getView asks BaseApplication's imageLoader for covers.
        BaseApplication.getInstance().onCreate(act.getApplication());
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ImageBucket getItemByPosition(int position) {
        return mBuckets.get(position);
    }

    @Override
    public int getCount() {
        return mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mAct, R.layout.sdk_image_bucket_item, null);
        }
        ImageBucket bucket = mBuckets.get(position);
        ((TextView) convertView.findViewById(R.id.tv_bucket_name)).setText(bucket.getBucketName());
        ((TextView) convertView.findViewById(R.id.tv_bucket_count)).setText(String.valueOf(bucket.getImageList().size()));

        ImageView cover = convertView.findViewById(R.id.iv_bucket_cover);
        // The placeholder depends on which album screen hosts the list: the result flow's own
        // static bitmap, or else PhotoAlbumActivity's.
        Bitmap defaultBitmap = mAct instanceof PhotoAlbumForResultActivity
                ? PhotoAlbumForResultActivity.getDefaultBitmap() : PhotoAlbumActivity.getDefaultBitmap();
        // The placeholder is set before loading so that a recycled row does not keep the previous
        // album's cover while the new one loads.
        cover.setImageBitmap(defaultBitmap);
        // An empty album keeps only the placeholder, and its count reads 0.
        if (!bucket.getImageList().isEmpty()) {
            ImageItem first = bucket.getImageList().getFirst();
            BaseApplication.getInstance().imageLoader.displayImage(first.getImageUri().toString(), cover);
        }

        // The listener is replaced on every bind so a recycled row reports its current position,
        // not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });
        return convertView;
    }
}
