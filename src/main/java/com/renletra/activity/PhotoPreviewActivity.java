/*
 * Shows a swipeable full-screen image preview for one of three sources: the photos being picked,
 * the photos already picked, or a list of URLs passed in the intent. It also lets the user toggle
 * selection and confirm. onCreate fills m_urls from the chosen source, then initView builds a
 * ViewPager whose adapter calls handlePage for each page it creates. handlePage has the image
 * loader fetch the picture, takes the resulting disk-cache file, and passes it to readGif (which
 * falls back to readLarge) or to readPicture, which decodes on a worker thread. The adapter, the
 * listeners and the teardown methods all share m_urls, m_imageView and m_unRecycledViews.
 */
package com.renletra.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zallarix.lib.base.BaseApplication;
import com.renletra.R;
import com.renletra.core.MainApp;
import com.renletra.mgr.PhotoSelectListMgr;
import com.renletra.misc.AntiShakeHelper;
import com.renletra.misc.CCLog;
import com.renletra.misc.CCScreenInfo;
import com.renletra.misc.CCUtility;
import com.renletra.misc.HashList;
import com.renletra.misc.ZoomOutPageTransformer;
import com.renletra.obj.ImageItem;
import com.renletra.task.MyAsyncTask;
import com.renletra.widget.PhotoPreviewMenu;
import com.renletra.widget.photoview.PhotoView;
import com.renletra.widget.photoview.PhotoViewAttacher;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class PhotoPreviewActivity extends BaseActivity {

	/**
	 * Intent key for a boolean that picks the confirm path: true sends the selected paths to the
	 * web bitmap callback, false returns to the web activity.
	 */
	public static final String FROM = "from";
	public static final String TYPE = "type";
	/**
	 * Values for the TYPE extra; onCreate reads TYPE with TYPE_SELECTING_PREVIEW as its default.
	 */
	public static final int TYPE_SELECTING_PREVIEW = 1;
	public static final int TYPE_SELECTED_PREVIEW = 2;
	public static final int TYPE_WEB_PREVIEW = 3;
	/**
	 * Intent key for the string list that onCreate reads only for TYPE_WEB_PREVIEW.
	 */
	public static final String URLS = "urls";
	/**
	 * Intent key for the first page to show; onCreate resets an out-of-range value to 0.
	 */
	public static final String INDEX = "index";
	/**
	 * Holds the PhotoView of whichever page handlePage handled most recently, not necessarily the
	 * page on screen; setPrimaryItem, animateClose and onDestroy all read it.
	 */
	private PhotoView m_imageView;
	private TextView m_positionView;
	private ImageLoader m_loader;
	private ViewPager m_pager;
	private int m_position;

	/**
	 * Always overwritten in onCreate from the TYPE extra before any other code reads it.
	 */
	private int m_type = TYPE_WEB_PREVIEW;

	private PhotoSelectListMgr m_selectPhotoMgr;

	private RelativeLayout m_foot;
	private RelativeLayout m_select;
	private Button m_confirm;
	private View m_currentViewPositionLayout;
	private ImageView m_animationView;

	private ImageView m_box;

	/**
	 * Ordered keyed list backing the pager; getByPosition maps a pager index to its ImageItem.
	 */
	private HashList<String, ImageItem> m_urls = new HashList<String, ImageItem>();

	/**
	 * Page views that instantiateItem created and destroyItem has not yet recycled, so clear() can
	 * still recycle them.
	 */
	private HashSet<ViewGroup> m_unRecycledViews = new HashSet<ViewGroup>();

	/**
	 * Display options passed to every displayImage call in handlePage.
	 */
	private static DisplayImageOptions m_imageOption;

	/**
	 * Tag that setPrimaryItem puts on the page currently shown.
	 */
	private static final String CURRENT_VISIBLE_PAGE = "current_page";

	/**
	 * Width and height limits handed to the bitmap decoder in readPicture.
	 */
	private static final int IMAGEVIEW_SOFT_LAYER_MAX_WIDTH = 2000;
	private static final int IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT = 3000;

	/**
	 * Top padding for the pager in dp; initView converts it with dipToPixel before applying it.
	 */
	private static final int STATUS_BAR_HEIGHT_DP_UNIT = 25;

	private MainApp m_app;
	private boolean m_isFromMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sdk_activity_photo_preview);
		m_app = MainApp.getInstance(this);
		m_selectPhotoMgr = m_app.getPhotoSelectListMgr();

		// Without a TYPE extra the screen behaves as a selecting preview, which also shows the
		// selection footer.
		this.m_type = this.getIntent().getIntExtra(TYPE, TYPE_SELECTING_PREVIEW);
		this.m_isFromMain = getIntent().getBooleanExtra(FROM, false);
		switch (m_type) {
		case TYPE_SELECTING_PREVIEW:
			this.m_urls = m_selectPhotoMgr.getSelectingList().copyHashList();
			break;
		case TYPE_SELECTED_PREVIEW:
			this.m_urls = m_selectPhotoMgr.getSelectedList().copyHashList();
			break;
		case TYPE_WEB_PREVIEW:
			// Each URL becomes an ImageItem whose id, path and URI all come from the same string,
			// with empty dates and thumbnail.
			ArrayList<String> urlArray = getIntent().getStringArrayListExtra(URLS);
			this.m_urls = new HashList<String, ImageItem>();
			if (urlArray != null) {
				for (int i = 0; i < urlArray.size(); i++) {
					String selectPath = urlArray.get(i);
					ImageItem item = new ImageItem();
					item.setImageId(selectPath);
					item.setImageUri(Uri.parse(selectPath));
					item.setImagePath(selectPath);
					item.setDateAdded("");
					item.setThumbnailPath("");
					item.setModifiedTime(0);
					// The key adds the index so repeated URLs stay separate pages, e.g. ["a.jpg",
					// "a.jpg"] gives keys "a.jpg0" and "a.jpg1".
					this.m_urls.putBack(selectPath + i, item);
				}
			}
			break;

		default:
			break;
		}

		// Clamp the start page, e.g. INDEX 7 with 5 items or INDEX -1 both give 0, so later
		// getByPosition calls stay in range.
		this.m_position = this.getIntent().getIntExtra(INDEX, 0);
		if (m_position < 0 || m_position >= m_urls.size()) {
			 m_position = 0;
		}
		Log.i("Uri", "size " + this.m_urls.size());
		// initView must run first because initListener attaches to m_pager, m_select and
		// m_confirm, which initView looks up.
		this.initView();
		this.initListener();
	}

	@Override
	protected boolean onBackKeyDown() {
		super.onBackActivity();
		return super.onBackKeyDown();
	}

	private void initView() {
		this.m_currentViewPositionLayout = this.findViewById(R.id.position_layout);
		this.m_animationView = this.findViewById(R.id.animation);
		this.m_positionView = this.findViewById(R.id.position);
		// Pages are shown 1-based, e.g. position 0 displays "1", next to the total set in sumView.
		this.m_positionView.setText(String.valueOf(m_position + 1));

		this.m_foot = this.findViewById(R.id.layout_photo_preview_root);
		this.m_select = this.findViewById(R.id.rl_selected);
		this.m_box = this.findViewById(R.id.box_selected);
		this.m_confirm = this.findViewById(R.id.btn_send);

		ImageView leftButton = this.findViewById(R.id.left_button);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPreviewActivity.this.onBackKeyDown();
			}
		});
		TextView sumView = this.findViewById(R.id.sum);
		sumView.setText(String.valueOf(m_urls.size()));
		// Runs before imageLoader is read, so the loader is fetched only after this set-up call on
		// the application instance.
		BaseApplication.getInstance().onCreate(this.getApplication());
		this.m_loader = BaseApplication.getInstance().imageLoader;
		this.m_pager = this.findViewById(R.id.pager);
		ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter();
		this.m_pager.setAdapter(imagePagerAdapter);

		// The adapter is set first so the pager has its page count when it jumps to m_position.
		this.m_pager.setCurrentItem(m_position);
		// Keeps one page on each side alive; pages further away go through destroyItem and are
		// recycled.
		this.m_pager.setOffscreenPageLimit(1);
		ZoomOutPageTransformer pageTransfer = new ZoomOutPageTransformer();
		this.m_pager.setPageTransformer(true, pageTransfer);

		int statusBarHeightNum = CCScreenInfo.dipToPixel(STATUS_BAR_HEIGHT_DP_UNIT, this);
		this.m_pager.setPadding(0, statusBarHeightNum, 0, 0);

		// Only the selecting preview shows the footer, and its check box starts from the current
		// item's isSelected flag.
		if (m_type == TYPE_SELECTING_PREVIEW) {
			this.m_foot.setVisibility(View.VISIBLE);
			ImageItem item = m_urls.getByPosition(m_position);
			this.refreshFooter(item.isSelected());
		} else {
			this.m_foot.setVisibility(View.GONE);
		}

	}

	private void initListener() {
		this.m_pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);

				m_positionView.setText(String.valueOf(position + 1));
				ImageItem item = m_urls.getByPosition(position);
				refreshFooter(item.isSelected());
			}
		});

		m_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The item is taken from the pager's current index, so the toggle always applies
				// to the page on screen.
				int currentPosition = m_pager.getCurrentItem();
				ImageItem item = m_urls.getByPosition(currentPosition);
				CCLog.d("QiSH", "PhotoPreviewActivity(onClick): KEY=" + item.getImagePath());
				if (m_type == TYPE_SELECTING_PREVIEW) {
					// Membership is looked up by image path in the manager's selecting list, not
					// from the item's own flag, and the flag and footer are then set to the new
					// state.
					boolean hasSelected = m_selectPhotoMgr.getSelectingList().containsKey(item.getImagePath());

					if (hasSelected) {
						m_selectPhotoMgr.removeSelectingItemByImageCheckBox(item);
					} else {
						m_selectPhotoMgr.addSelectingItemByImageCheckBox(item);
					}
					item.setSelected(!hasSelected);
					refreshFooter(!hasSelected);
				}

			}
		});

		m_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

                // Drops the click early when the helper rejects it; 5000 is passed as its
                // argument.
                if(!AntiShakeHelper.isValidClick(view,5000)){
                    return;
                }

				// Both paths confirm the selection first; the FROM path then sends the selected
				// path list to the web callback, clears the selection and closes the tracked
				// activities.
				if (m_isFromMain) {
					m_app.getPhotoSelectListMgr().confirmSelect();
					PhotoSelectListMgr photoMgr = MainApp.getInstance(PhotoPreviewActivity.this).getPhotoSelectListMgr();
					MainApp.getWebBitmapCallBack().callBack(photoMgr.getSelectedPathList());
					photoMgr.clearAllSelectedMapAndList();
					MainApp.getInstance(PhotoPreviewActivity.this).getActMgr().cleanActivity();
				} else {
					m_selectPhotoMgr.confirmSelect();
					ActivitySwitcher.switchBackToWithInputWebActivity(PhotoPreviewActivity.this);
				}

			}
		});
	}

	/**
	 * Swaps only the check-box image; the selection state itself lives in the ImageItem and the
	 * manager.
	 */
	private void refreshFooter(boolean selected) {
		this.m_box.setImageResource(selected ? R.drawable.sdk_photo_selected : R.drawable.sdk_photo_unselect);
	}

	/**
	 * Does nothing until some page has been handled; otherwise hides the counter and pager and
	 * copies the last handled image into the animation view.
	 */
	public void animateClose() {
		if (this.m_imageView == null) {
			return;
		}

		this.m_currentViewPositionLayout.setVisibility(View.INVISIBLE);
		this.m_animationView.setImageDrawable(this.m_imageView.getDrawable());
		this.m_pager.setVisibility(View.INVISIBLE);

	}

	// 清除Activity中加载的View
	public void clear() {
		// Guards against being called before initView has set up the pager.
		if (this.m_pager == null || this.m_unRecycledViews == null) {
			return;
		}

		// Recycles the pager's subtree and then every page still tracked, including pages already
		// removed from the pager but not destroyed.
		CCUtility.recycleViewGroupAndChildViews(m_pager, true);

		for (ViewGroup viewGroup : m_unRecycledViews) {
			CCUtility.recycleViewGroupAndChildViews(viewGroup, true);
		}

		// Only asks the runtime for a collection; Java does not guarantee that one runs.
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters from the activity manager so later cleanActivity calls no longer reach this
		// screen.
		MainApp.getInstance(this).getActMgr().removeActivity(this);

		if (m_imageView != null) {
			// Cancels a pending load only for the last handled page's view, and only if a page was
			// ever handled.
			m_loader.cancelDisplayTask(m_imageView);
		}
	}

	/**
	 * Binds one page view to the item at position; fromInstantiate is used only in the log line.
	 * It resets both WebViews to hidden every time, so a page re-handled from setPrimaryItem
	 * starts clean.
	 */
	private void handlePage(final int position, View view, boolean fromInstantiate) {
		CCLog.i("QiSH", "Handle page " + (position + 1) + " " + fromInstantiate);
		m_imageView = view.findViewById(R.id.image);
		final PhotoView imageNoShow = view.findViewById(R.id.image_no_show);
		m_imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				// A tap on the zoomable photo closes the preview.
				PhotoPreviewActivity.this.finish();
			}
		});

		final PhotoView photoView = m_imageView;
		final WebView gifView = view.findViewById(R.id.gif);
		gifView.setBackgroundColor(getResources().getColor(R.color.sdk_transparent));
		gifView.setVisibility(View.INVISIBLE);

		final WebView largeView = view.findViewById(R.id.large);
		largeView.setBackgroundColor(getResources().getColor(R.color.sdk_transparent));
		largeView.setVisibility(View.INVISIBLE);
		largeView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		final TextView wait = view.findViewById(R.id.wait);
		final TextView readError = view.findViewById(R.id.error);
		final ImageItem item = m_urls.getByPosition(position);
		// With no item at this position the page keeps its reset state and no load starts.
		if (item == null) {
			return;
		}
		// From Android 10 on, local photos are loaded through a content URI instead of a file
		// path; web previews always use their URL string.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && this.m_type != TYPE_WEB_PREVIEW) {
			final String imgId = item.getImageId();
			Uri imgUri = item.getImageUri();
			if (imgUri == null) {
				// Items without a URI get one built from the external images table plus the image
				// id, e.g. id 42 becomes that table's URI ending in "/42".
				imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + imgId);
			}
			String imgPath = imgUri.toString();
			// The loader draws into image_no_show only to fetch the image; the page shows the
			// disk-cache file that the completion callback reads next.
			m_loader.displayImage(imgPath, imageNoShow, m_imageOption, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// On failure the same id is retried once against the internal images table; a
					// second failure shows the read-error text.
					Uri imgUri = Uri.withAppendedPath(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "" + imgId);
					String imgPath = imgUri.toString();
					m_loader.displayImage(imgPath, imageNoShow, m_imageOption, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							readError.setVisibility(View.VISIBLE);
							readError.setText(
									PhotoPreviewActivity.this.getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							// The disk cache may have no file for this URI, which is reported as a
							// read error instead of being decoded.
							File imgDataFile = m_loader.getDiskCache().get(imageUri);
							if (imgDataFile == null) {
								CCLog.e("QiSH", "onLoadCompleted image file is NULL");
								readError.setVisibility(View.VISIBLE);
								readError.setText(
										PhotoPreviewActivity.this.getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
							} else {
								// The cached file's content, not its name, decides whether it goes
								// to the GIF route or the bitmap decoder.
								boolean isGif = CCUtility.getIsGif(imgDataFile);
								if (isGif) {
									readGif(photoView, gifView, largeView, readError, imageUri, imgDataFile.getAbsolutePath());
								} else {
									readPicture(photoView, gifView, largeView, readError, imageUri, imgDataFile.getAbsolutePath());
								}
							}
						}
					});
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					File imgDataFile = m_loader.getDiskCache().get(imageUri);
					if (imgDataFile == null) {
						CCLog.e("QiSH", "onLoadCompleted image file is NULL");
						readError.setVisibility(View.VISIBLE);
						readError.setText(
								PhotoPreviewActivity.this.getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
					} else {
						boolean isGif = CCUtility.getIsGif(imgDataFile);
						if (isGif) {
							readGif(photoView, gifView, largeView, readError, imageUri, imgDataFile.getAbsolutePath());
						} else {
							readPicture(photoView, gifView, largeView, readError, imageUri, imgDataFile.getAbsolutePath());
						}
					}
				}
			});
		} else {
			// Web previews and devices before Android 10 load straight from the item's path with a
			// single attempt and no fallback.
			m_loader.displayImage(item.getImagePath(), imageNoShow, m_imageOption, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					readError.setVisibility(View.VISIBLE);
					readError.setText(
							PhotoPreviewActivity.this.getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					File imgDataFile = m_loader.getDiskCache().get(imageUri);
					if (imgDataFile == null) {
						CCLog.e("QiSH", "onLoadCompleted image file is NULL");
						readError.setVisibility(View.VISIBLE);
						readError.setText(
								PhotoPreviewActivity.this.getString(R.string.web_sdk_picture_cant_download_or_sd_cant_read));
					} else {
						boolean isGif = CCUtility.getIsGif(imgDataFile);
						if (isGif) {
							readGif(photoView, gifView, largeView, readError, imageUri, imgDataFile.getAbsolutePath());
						} else {
							readPicture(photoView, gifView, largeView, readError, imageUri, imgDataFile.getAbsolutePath());
						}
					}
				}
			});
		}
	}

	/**
	 * Decodes the cached file on a pool thread and shows it in the PhotoView on the main thread;
	 * the long-click menu is bound only after a successful decode.
	 */
	private void readPicture(final ImageView imageView, WebView gifView, WebView largeView, final TextView readError,
			final String url, final String bitmapPath) {
		CCLog.d("QiSH", "readPicture " + url + " ---- " + bitmapPath);
		new MyAsyncTask<Void, Bitmap, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bitmap = null;
				try {
					bitmap = CCUtility.decodeBitmapFromSDCard(bitmapPath, IMAGEVIEW_SOFT_LAYER_MAX_WIDTH,
							IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT);
				} catch (OutOfMemoryError e) {
					// On the first out-of-memory error the loader's memory cache is cleared and
					// the decode is tried once more with the same limits.
					m_loader.clearMemoryCache();
					bitmap = null;
					try {

						bitmap = CCUtility.decodeBitmapFromSDCard(bitmapPath, IMAGEVIEW_SOFT_LAYER_MAX_WIDTH,
								IMAGEVIEW_SOFT_LAYER_MAX_HEIGHT);
					} catch (OutOfMemoryError e1) {
						// give up, the bitmap stays null
					}
				}

				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				super.onPostExecute(bitmap);
				// A null bitmap means both decode attempts failed, so the photo is hidden and the
				// read-failed message shown instead.
				if (bitmap != null) {
					imageView.setVisibility(View.VISIBLE);
					imageView.setImageBitmap(bitmap);
					bindImageViewLongClickListener(imageView, url, bitmapPath);
					readError.setVisibility(View.INVISIBLE);
					CCLog.i("QiSH", "read picture " + bitmapPath + " onPostExecute set bitmap");
				} else {
					CCLog.e("QiSH", "read picture onPostExecute bitmap is NULL");
					readError.setText(R.string.web_sdk_picture_read_failed);
					imageView.setVisibility(View.INVISIBLE);
					readError.setVisibility(View.VISIBLE);
				}
			}

		}.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);

	}

	/**
	 * Tries to show a GIF inside gifView through a small HTML page and hands everything else to
	 * readLarge. It runs on the main thread and clears any earlier read error first.
	 */
	private void readGif(ImageView imageView, WebView gifView, WebView largeView, TextView readError, final String url,
			final String bitmapPath) {
		CCLog.d("QiSH", "readGif " + url + " ---- " + bitmapPath);
		readError.setVisibility(View.INVISIBLE);

		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Bounds-only decode: this fills outWidth and outHeight without allocating pixels, and
		// they stay 0 if the file can't be read.
		opt.inJustDecodeBounds = true;
		opt.outWidth = 0;
		opt.outHeight = 0;
		BitmapFactory.decodeFile(bitmapPath, opt);
		int picWidth = opt.outWidth;
		int picHeight = opt.outHeight;
		// Screen width minus the GIF view's left and right margins from resources.
		int availableWidth = CCScreenInfo.getScreenWidth() - this.getResources().getDimensionPixelOffset(R.dimen.sdk_normal_gif_webview_margin_left)
				- this.getResources().getDimensionPixelOffset(R.dimen.sdk_normal_gif_webview_margin_right);
		int availableHeight = CCUtility.getAppHeight(PhotoPreviewActivity.this);
		// Height the picture would reach if scaled to the available width, e.g. width 1000 and a
		// 400x300 picture give 1000 * 300 / 400 = 750; a picture whose bounds can't be read counts
		// as too tall.
		int maxPossibleResizeHeight = picWidth > 0 ? availableWidth * picHeight / picWidth : availableHeight;
		CCLog.d("QiSH", "availableWidth=" + availableWidth + " availableHeight=" + availableHeight + " maxPossibleResizeHeight="
				+ maxPossibleResizeHeight + " picWidth=" + picWidth + " picHeight=" + picHeight);

		// All three tests must pass to use gifView; with the numbers above and a height of 1800, 750
		// is below 1800, so a 400x300 picture goes to gifView.
		if (picWidth < availableWidth && picHeight < availableHeight && maxPossibleResizeHeight < availableHeight) {
			gifView.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.GONE);
			// The long click is bound on the WebView's parent, not on gifView itself.
			this.bindImageViewLongClickListener((View) gifView.getParent(), url, bitmapPath);

			gifView.getSettings().setJavaScriptEnabled(true);
			gifView.getSettings().setUseWideViewPort(true);
			gifView.getSettings().setLoadWithOverviewMode(true);
			gifView.getSettings().setBuiltInZoomControls(false);
			gifView.getSettings().setDisplayZoomControls(false);
			gifView.getSettings().setSupportZoom(false);
			gifView.setVerticalScrollBarEnabled(false);
			gifView.setHorizontalScrollBarEnabled(false);
			// On API 11 to 16 this removes the bridge objects that those WebView versions register
			// by themselves, so script in the page can't call them.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
				try {
					gifView.removeJavascriptInterface("searchBoxJavaBridge_");
					gifView.removeJavascriptInterface("accessibility");
					gifView.removeJavascriptInterface("accessibilityTraversal");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			File file = new File(bitmapPath);
			String strImgFile = file.getAbsolutePath();
			strImgFile = strImgFile.replace("/mnt/sdcard/", "/sdcard/");
			strImgFile = "file://" + strImgFile;
			// The page loads the image into a probe Image first and then into the 100%-high img;
			// onResize only sizes the transparent hiddenBar, here with a fixed width of 30 px and
			// no top margin.
			String data = "<html>\n<head>\n " + "    <style>\n"
					+ "          html,body{background:transparent;margin:0;padding:0;}          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n"
					+ "     </style>\n" + "     <script type=\"text/javascript\">\n" + "     var imgUrl = \"" + strImgFile
					+ "\";     var objImage = new Image();\n" + "     var realWidth = 0;\n" + "     var realHeight = 0;\n" + "\n"
					+ "     function onLoad() {\n" + "          objImage.onload = function() {\n"
					+ "               realWidth = objImage.width;\n" + "               realHeight = objImage.height;\n" + "\n"
					+ "               document.gagImg.src = imgUrl;\n" + "               onResize();\n" + "          }\n"
					+ "          objImage.src = imgUrl;\n" + "     }\n" + "\n" + "     function onResize() {\n"
					+ "          var scale = 1;\n" + "          var newWidth = document.gagImg.width;\n"
					+ "          var newHeight = document.gagImg.height;\n" + "          if (realHeight > newHeight) {\n"
					+ "               scale = realHeight / newHeight;\n" + "          } else {\n"
					+ "               scale = newHeight / realHeight;\n" + "          }\n" + "\n"
					+ "          hiddenHeight = Math.ceil(" + 30 + " * " + 1 + ");\n"
					+ "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n"
					+ "          document.getElementById('hiddenBar').style.marginTop = " + 0 + " + \"px\";\n" + "     }\n"
					+ "     </script>\n" + "</head>\n" + "<body onload=\"onLoad()\" onresize=\"onResize()\""
					+ " onclick=\"Android.toggleOverlayDisplay();\">\n"
					+ "     <table style=\"width: 100%;height:100%;\">\n"
					+ "          <tr style=\"height: 100%;\">\n"
					+ "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n"
					+ "                    <div style=\"display:block\">\n"
					+ "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n"
					+ "                    </div>\n"
					+ "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n"
					+ "               </td>\n" + "          </tr>\n" + "     </table>\n" + "</body>\n" + "</html>";
			// The asset base URL gives the inline page a file origin, from which it loads the file
			// URL built above.
			gifView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
			// A non-null tag marks that this WebView has been given content.
			gifView.setTag(new Object());
		} else {
			readLarge(imageView, largeView, url, bitmapPath);
		}
	}

	/**
	 * Shows the image in largeView as a zoomable web page, with largeOnTouchListener closing the
	 * preview on a single tap. Unlike the GIF route it turns on built-in zoom and leaves the rest
	 * of the page state unchanged.
	 */
	private void readLarge(ImageView imageView, WebView largeView, final String url, final String bitmapPath) {
		CCLog.d("QiSH", "readLarge " + url + " ---- " + bitmapPath);
		largeView.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.GONE);
		this.bindImageViewLongClickListener(largeView, url, bitmapPath);

		largeView.setOnTouchListener(this.largeOnTouchListener);
		largeView.getSettings().setJavaScriptEnabled(true);
		largeView.getSettings().setUseWideViewPort(true);
		largeView.getSettings().setLoadWithOverviewMode(true);
		// Pinch zoom stays on but the on-screen zoom buttons are hidden.
		largeView.getSettings().setBuiltInZoomControls(true);
		largeView.getSettings().setDisplayZoomControls(false);
		largeView.setVerticalScrollBarEnabled(false);
		largeView.setHorizontalScrollBarEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
			try {
				largeView.removeJavascriptInterface("searchBoxJavaBridge_");
				largeView.removeJavascriptInterface("accessibility");
				largeView.removeJavascriptInterface("accessibilityTraversal");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		File file = new File(bitmapPath);
		String strImgFile = file.getAbsolutePath();
		strImgFile = strImgFile.replace("/mnt/sdcard/", "/sdcard/");
		strImgFile = "file://" + strImgFile;
		// Same page as in readGif except that onResize sets hiddenBar's width to 30 times the
		// scale between the real and shown heights and pulls it up by the same amount, e.g. real
		// height 2000 against shown 1000 gives scale 2 and 60 px.
		String data = "<html>\n<head>\n " + "    <style>\n"
				+ "          html,body{background:transparent;margin:0;padding:0;}          *{-webkit-tap-highlight-color:rgba(0, 0, 0, 0);}\n"
				+ "     </style>\n" + "     <script type=\"text/javascript\">\n" + "     var imgUrl = \"" + strImgFile
				+ "\";     var objImage = new Image();\n" + "     var realWidth = 0;\n" + "     var realHeight = 0;\n" + "\n"
				+ "     function onLoad() {\n" + "          objImage.onload = function() {\n"
				+ "               realWidth = objImage.width;\n" + "               realHeight = objImage.height;\n" + "\n"
				+ "               document.gagImg.src = imgUrl;\n" + "               onResize();\n" + "          }\n"
				+ "          objImage.src = imgUrl;\n" + "     }\n" + "\n" + "     function onResize() {\n"
				+ "          var scale = 1;\n" + "          var newWidth = document.gagImg.width;\n"
				+ "          var newHeight = document.gagImg.height;\n" + "          if (realHeight > newHeight) {\n"
				+ "               scale = realHeight / newHeight;\n" + "          } else {\n"
				+ "               scale = newHeight / realHeight;\n" + "          }\n" + "\n"
				+ "          hiddenHeight = Math.ceil(" + 30 + " * scale);\n"
				+ "          document.getElementById('hiddenBar').style.width = hiddenHeight + \"px\";\n"
				+ "          document.getElementById('hiddenBar').style.marginTop = -hiddenHeight + \"px\";\n" + "     }\n"
				+ "     </script>\n" + "</head>\n" + "<body onload=\"onLoad()\" onresize=\"onResize()\""
				+ " onclick=\"Android.toggleOverlayDisplay();\">\n"
				+ "     <table style=\"width: 100%;height:100%;\">\n" + "          <tr style=\"height: 100%;\">\n"
				+ "               <td valign=\"middle\" align=\"center\" style=\"height: 100%;\">\n"
				+ "                    <div style=\"display:block\">\n"
				+ "                         <img name=\"gagImg\" src=\"\" height=\"100%\" style=\"\" />\n"
				+ "                    </div>\n"
				+ "                    <div id=\"hiddenBar\" style=\"position:absolute; height: 100%; background: transparent;\"></div>\n"
				+ "               </td>\n" + "          </tr>\n" + "     </table>\n" + "</body>\n" + "</html>";
		largeView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "utf-8", null);
		largeView.setVisibility(View.VISIBLE);
		largeView.setTag(new Object());
	}

	/**
	 * Creates page views on demand from m_urls and recycles them when the pager drops them,
	 * tracking the live ones in m_unRecycledViews.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private LayoutInflater m_inflater;

		ImagePagerAdapter() {
			this.m_inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are always ViewGroups created by instantiateItem; each is detached, untracked
			// and recycled, so clear() won't recycle it a second time.
			if (object instanceof ViewGroup) {
				container.removeView((View) object);
				m_unRecycledViews.remove(object);
				CCUtility.recycleViewGroupAndChildViews((ViewGroup) object, true);
			}
		}

		@Override
		public int getCount() {
			// Null-safe count; the pager shows as many pages as m_urls holds.
			return m_urls == null ? 0 : m_urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the page view itself, so matching is plain
			// equality.
			return view.equals(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = this.m_inflater.inflate(R.layout.sdk_galleryactivity_item, container, false);
			// The page is filled before it is attached; loads finish later through the loader
			// callbacks.
			handlePage(position, imageLayout, true);
			container.addView(imageLayout, 0);
			// Tracked until destroyItem, so clear() can recycle pages the pager still holds.
			m_unRecycledViews.add((ViewGroup) imageLayout);
			return imageLayout;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			super.setPrimaryItem(container, position, object);
			View currentPage = (View) object;
			if (currentPage == null) {
				return;
			}

			currentPage.setTag(CURRENT_VISIBLE_PAGE);
			currentPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PhotoPreviewActivity.this.finish();
				}
			});

			// The shown page's own photo view is checked; a page shown as GIF or large picture, or
			// whose decode failed, has it hidden and is not handled again.
			PhotoView shownImage = currentPage.findViewById(R.id.image);
			if (shownImage.getVisibility() == View.VISIBLE && shownImage.getDrawable() == null) {
				handlePage(position, currentPage, false);
			}
		}
	}

	/**
	 * Tells a single tap on the large-image WebView apart from double taps and drags, and closes
	 * the preview only on a clean single tap. It returns false for every event so the WebView
	 * still gets them for scrolling and zooming.
	 */
	private View.OnTouchListener largeOnTouchListener = new View.OnTouchListener() {

		boolean mPressed;
		boolean mClose;
		CheckForSinglePress mPendingCheckForSinglePress;
		// Time of the previous ACTION_DOWN in milliseconds; 0 makes the first touch count as a
		// fresh tap.
		long lastTime = 0;
		// Raw screen x and y of the last ACTION_DOWN, used to detect a drag.
		float[] location = new float[2];

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mPendingCheckForSinglePress = new CheckForSinglePress(v);
				mPressed = true;
				// A down outside the double-tap window plus 100 ms starts a new tap and schedules
				// the check, e.g. a 300 ms timeout gives a 400 ms window; a down inside the window
				// is the second tap of a double tap and cancels the close.
				if ((System.currentTimeMillis() - lastTime) > (ViewConfiguration.getDoubleTapTimeout() + 100)) {
					mClose = true;
					// Created on the touch thread, which is the main thread, so the check runs
					// there too.
					Handler handler = new Handler();
					handler.postDelayed(mPendingCheckForSinglePress, ViewConfiguration.getDoubleTapTimeout() + 100);
				} else {
					mClose = false;
				}
				lastTime = System.currentTimeMillis();
				location[0] = event.getRawX();
				location[1] = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				mPressed = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				mClose = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float x = event.getRawX();
				float y = event.getRawY();
				// The move only cancels the close when the finger has moved more than 5 pixels on
				// both axes at once.
				if (Math.abs(location[0] - x) > 5 && Math.abs(location[1] - y) > 5) {
					mClose = false;
				}
				break;
			}
			return false;
		}

		// Delayed check posted on a fresh down; it holds the touched view but decides only from
		// mPressed and mClose.
		class CheckForSinglePress implements Runnable {
			View view;

			public CheckForSinglePress(View v) {
				view = v;
			}

			@Override
			public void run() {
				// Closes only if the finger is up by the time the delay ends and no second tap,
				// cancel or drag has cleared mClose.
				if (mPressed == false && mClose) {
					// Action for single click
					PhotoPreviewActivity.this.finish();
				}
			}
		}

	};

	/**
	 * Long press is always consumed, but the save menu opens only for web previews and is given
	 * the cached file path, not the URL.
	 */
	private void bindImageViewLongClickListener(View imageView, final String url, final String bitmapPath) {
		imageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (m_type == TYPE_WEB_PREVIEW) {
					PhotoPreviewMenu.showPhysicalMenu(PhotoPreviewActivity.this, PhotoPreviewActivity.this.getWindow().getDecorView(),
							bitmapPath);
				}
				return true;
			}
		});
	}
}
