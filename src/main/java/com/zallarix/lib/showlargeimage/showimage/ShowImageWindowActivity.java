/*
 * Full-screen large-image screen. It is given the images as a list of OnImageInfo in its Intent
 * (EXTRA_IMAGE_INFOS, starting at EXTRA_POSITION) and shows one at a time in moveView: the
 * subclass first puts up what it already has (setMoveViewImage), then the original is loaded,
 * either through ImageLoaderHelper at screen size with the round progress bar showing the
 * download, or by the subclass's own loadImage. A fling shows the next or previous image; a tap
 * opens the middle dialog with the subclass's items and hands the chosen one back to it. The image
 * library is initialised first, as the other image screens do.
 */
package com.zallarix.lib.showlargeimage.showimage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.showlargeimage.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class ShowImageWindowActivity extends Activity {

    /**
     * Both extras are read in onCreate: a Serializable List of OnImageInfo under EXTRA_IMAGE_INFOS
     * and an int index under EXTRA_POSITION, defaulting to 0; an out-of-range index shows nothing
     * at all, not even setMoveViewImage(null).
     */
    public static final String EXTRA_IMAGE_INFOS = "image_infos";
    public static final String EXTRA_POSITION = "position";

    /**
     * Protected so subclasses can draw into it from setMoveViewImage.
     */
    protected MoveView moveView;
    /**
     * Only loadImageByDefault shows and hides it; with the other load path, the subclass's
     * loadImage gets it and decides.
     */
    private RoundProgressBar progressBar;
    /**
     * Starts empty rather than null, so getCurrentImageInfo and showImage still work when the
     * Intent carries no list.
     */
    private List<OnImageInfo> imageInfos = new ArrayList<OnImageInfo>();
    /**
     * Index of the image on screen; only showImage changes it, and only to an index inside
     * imageInfos.
     */
    private int position;

    /**
     * The image view of the screen.
     */
    public static class MoveView extends ImageView implements ViewInterface {
        public MoveView(Context context) {
            super(context);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().onCreate(getApplication());
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        moveView = new MoveView(this);
        // FIT_CENTER keeps the whole image visible on the black root, scaled down to the screen.
        moveView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(moveView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new RoundProgressBar(this);
        progressBar.setVisibility(View.GONE);
        int size = ScreenManager.toDipValue(48);
        root.addView(progressBar, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        setContentView(root);

        final GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true claims the down event; otherwise the touch listener returns false
                // for it and the view gets none of the later events, so taps and flings are never
                // seen.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                showMiddleDialog();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly-horizontal flings count, e.g. velocityX -1200 and velocityY 300
                // moves to position + 1; a leftward fling means next.
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    showImage(position + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
        moveView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        // The cast is unchecked, so each element of the list is taken to be an OnImageInfo.
        Object infos = getIntent().getSerializableExtra(EXTRA_IMAGE_INFOS);
        if (infos instanceof List) {
            imageInfos = (List<OnImageInfo>) infos;
        }
        // With no images, the subclass still gets a call with null to put up a placeholder.
        if (imageInfos.isEmpty()) {
            setMoveViewImage(null);
        } else {
            showImage(getIntent().getIntExtra(EXTRA_POSITION, 0));
        }
    }

    private OnImageInfo getCurrentImageInfo() {
        // Null only for an empty list; position is otherwise always a valid index.
        return imageInfos.isEmpty() ? null : imageInfos.get(position);
    }

    private void showImage(int index) {
        // A fling past the first or last image ends here, so position stays the same.
        if (index < 0 || index >= imageInfos.size()) {
            return;
        }
        // Set before loading starts, so the load callbacks can tell by getCurrentImageInfo whether
        // their image is still the one on screen.
        position = index;
        OnImageInfo imageInfo = imageInfos.get(index);
        setMoveViewImage(imageInfo);
        if (isLoadImageByDefaultMethod()) {
            loadImageByDefault(imageInfo);
        } else {
            loadImage(imageInfo, moveView, progressBar);
        }
    }

    private void loadImageByDefault(final OnImageInfo imageInfo) {
        // Reset on every image, so the bar doesn't begin at the previous download's value.
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
        ImageSize targetSize = new ImageSize(ScreenManager.getScreenWidth(), ScreenManager.getScreenHeight());
        ImageLoaderHelper.loadOrigImage(imageInfo.getOriginalImageUrl(), targetSize, 0, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // An identity check: a slow download for an image the user has flung away from
                // must not replace the current one or hide its progress bar.
                if (imageInfo == getCurrentImageInfo()) {
                    progressBar.setVisibility(View.GONE);
                    moveView.setImageBitmap(loadedImage);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (imageInfo == getCurrentImageInfo()) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Skips updates when the total is unknown (0 or less), which would divide by zero;
                // the long multiply keeps a total past about 21 MB from overflowing, e.g. 512000
                // of 2048000 gives 25.
                if (imageInfo == getCurrentImageInfo() && total > 0) {
                    progressBar.setProgress((int) (current * 100L / total));
                }
            }
        });
    }

    private void showMiddleDialog() {
        // Taken when the tap happens, so the chosen item is reported for the image the dialog was
        // opened on.
        final OnImageInfo imageInfo = getCurrentImageInfo();
        String[] items = getMiddleDialogData(imageInfo);
        if (items == null || items.length == 0) {
            return;
        }
        // The builder gets no item listener; clicks go to the list view's listener set below, so
        // the dialog is dismissed there by hand.
        final AlertDialog dialog = new AlertDialog.Builder(this).setItems(items, null).create();
        dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                onMiddleDialogItemClicked(imageInfo, parent, view, position, id);
            }
        });
        dialog.show();
    }

    /**
     * Puts up what is at hand for the image (null when there is none) before the original loads.
     */
    protected abstract void setMoveViewImage(OnImageInfo imageInfo);

    protected abstract Bitmap getDefaultBitmap();

    /**
     * True to load the original through ImageLoaderHelper, false to have loadImage do it.
     */
    protected abstract boolean isLoadImageByDefaultMethod();

    /**
     * The subclass gets moveView as a ViewInterface and the hidden progress bar, and shows
     * progress itself if it wants to.
     */
    protected abstract void loadImage(OnImageInfo imageInfo, ViewInterface imageView, RoundProgressBar downloadProgressBar);

    protected abstract String[] getMiddleDialogData(OnImageInfo imageInfo);

    protected abstract void onMiddleDialogItemClicked(OnImageInfo imageInfo, AdapterView<?> parent,
                                                     View view, int position, long id);
}
