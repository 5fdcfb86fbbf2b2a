/*
 * Full-screen image browser built on ShowImageWindowActivity. It picks the bitmap shown in
 * moveView from the memory cache, trying the large image first, then the cached thumbnail, then a
 * bundled asset placeholder. It also handles the save and report items of the middle dialog.
 */
package com.zallarix.lib.showlargeimage.demo;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.showlargeimage.showimage.OnImageInfo;
import com.zallarix.lib.showlargeimage.showimage.RoundProgressBar;
import com.zallarix.lib.showlargeimage.showimage.ScreenManager;
import com.zallarix.lib.showlargeimage.showimage.ShowImageWindowActivity;
import com.zallarix.lib.showlargeimage.showimage.ViewInterface;
import com.zallarix.lib.showlargeimage.utils.Utils;
import com.zallarix.lib.utils.ZallarixToast;
import com.zallarix.lib.utils.ImageUtil;

/**
 * 浏览大图
 */
public class BrowserLargeImageActivity extends ShowImageWindowActivity{

	private Bitmap defaultBitmap;
	private String[] middleDialogData = new String[]{"保存到手机", "举报"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void setMoveViewImage(OnImageInfo imageInfo) {
		if (imageInfo == null) {
			// 没有图片，显示默认的占位图
			moveView.setImageBitmap(getDefaultBitmap());
			return;
		}
		// 以 大图优先
		Bitmap bitmap = null;
		// The key is built from the original URL, passed through handleUrl with 1, together with
		// the screen size. It must match the key used when the large image was cached, or this
		// lookup always misses.
		String key = Utils.getCacheImageKey(Utils.handleUrl(imageInfo.getOriginalImageUrl(),
				1), true,
				ScreenManager.getScreenWidth(), ScreenManager.getScreenHeight());
		bitmap = BaseApplication.getInstance().getBitmap(key);
		// Falls back to the entry under getCacheUrlKey only when the large bitmap is missing or
		// recycled and that key is non-null.
		if ((bitmap == null || bitmap.isRecycled()) && imageInfo.getCacheUrlKey() != null) {// 优先从内存获取大图，没有再从内存中获取小图
			bitmap = BaseApplication.getInstance().getBitmap(imageInfo.getCacheUrlKey());
		}
		if (bitmap == null || bitmap.isRecycled()) {
			// 没有图片，显示默认的占位图
			bitmap = getDefaultBitmap();
		}
		moveView.setImageBitmap(bitmap);
	}

	@Override
	protected Bitmap getDefaultBitmap() {
		// Decoded from assets once and reused for later calls until onDestroy.
		if (defaultBitmap == null) {
			defaultBitmap = ImageUtil.getBitmapFromAsset(this, "showlargeimg_resource_cannotdelete/default_img.png");
		}
		return defaultBitmap;
	}

	@Override
	protected boolean isLoadImageByDefaultMethod() {
		return true;
	}

	@Override
	protected void loadImage(final OnImageInfo imageInfo,final ViewInterface imageView,
							 final RoundProgressBar downloadProgressBar){

	}
	@Override
	protected String[] getMiddleDialogData(OnImageInfo imageInfo) {
		//中间点击弹出dialog，可弹出保存、举报
		return new String[]{"保存到手机","举报"};
	}

	@Override
	protected void onMiddleDialogItemClicked(OnImageInfo imageInfo, AdapterView<?> parent,
			View view, int position, long id) {
		TextView tv = (TextView) view;
		String content = tv.getText().toString();
		// Items are matched by their displayed text, so any strings returned by getMiddleDialogData
		// must equal the middleDialogData entries, or clicks do nothing.
		if(content.equals(middleDialogData[0])){
			String savePath = ImageUtil.savePhotoToPhone(this, imageInfo);
			// An empty or null path from savePhotoToPhone is treated as a failed save.
			if(TextUtils.isEmpty(savePath)){
				ZallarixToast.show("保存失败") ;
			}else{
				ZallarixToast.show("已成功保存到" + savePath);
			}
		}else if(content.equals(middleDialogData[1])){
			tip(imageInfo);
		}
	}

	private void tip(final OnImageInfo imageInfo){


	}


	@Override
	protected void onDestroy() {
		if (defaultBitmap != null) {
			// Only the placeholder is recycled here, since this activity owns it; bitmaps taken
			// from the shared memory cache are left alone.
			defaultBitmap.recycle();
		}
		super.onDestroy();
	}
	
	

}
