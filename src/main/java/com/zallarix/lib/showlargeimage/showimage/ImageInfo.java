/*
 * Data for one image in the large-image browser, with public fields filled in by the caller and
 * read through the OnImageInfo getters. getOriginalImageUrl prefers compressImageUrl when it is a
 * local file path, and getCompressImageUrl returns compressImageUrl only when isOrigin is 1.
 * getDateModified reads the thumbnail file's timestamp lazily, and isShowOriginalView checks the
 * disk cache on each call.
 */
package com.zallarix.lib.showlargeimage.showimage;

import com.zallarix.lib.base.BaseApplication;
import com.zallarix.lib.filemanager.FileUtil;

import java.io.File;

/**
 * 大图数据
 */
public class ImageInfo implements OnImageInfo{
	/**
	 * 缩略图
	 */
	public String smallUrl;
	/**
	 * 原图
	 */
	public String url;
	/**
	 * 被选中
	 */
	public boolean selected = false;
	/**
	 * 缓存地址
	 */
	public String cacheUrl;
	/**
	 * id
	 */
	public int objId;

	/**
	 * 文件大小
	 */
	public long fileSize;
	/**
	 * 图片宽度
	 */
	public int width;
	/**
	 * 图片高度
	 */
	public int height;


	/**
	 * 是否原图，1原图，0不是原图
	 */
	public int isOrigin;

	/**
	 * 压缩的图地址
	 */
	public String compressImageUrl;

	/**
	 * 是否显示原图视图
	 */
	public boolean isShowOriginalView = false;

	/**
	 * 图片实际宽度
	 */
	public int realWidth;
	/**
	 * 图片实际高度
	 */
	public int realHeight;
	/**
	 * 进度
	 */
	public int percent;
	public String percentStr;
	/**
	 * The Date modified.
	 */
	public long dateModified;

	/**
	 * Copies every field except dateModified, so the copy reads it again from smallUrl on its
	 * first getDateModified call.
	 */
	public ImageInfo(ImageInfo info) {
		this.smallUrl = info.smallUrl;
		this.url = info.url;
		this.selected = info.selected;
		this.cacheUrl = info.cacheUrl;
		this.objId = info.objId;
		this.width = info.width;
		this.height = info.height;
		this.isOrigin = info.isOrigin;
		this.fileSize = info.fileSize;
		this.compressImageUrl = info.compressImageUrl;
		this.realWidth = info.realWidth;
		this.realHeight = info.realHeight;
		this.isShowOriginalView = info.isShowOriginalView;
		this.percent = info.percent;
		this.percentStr = info.percentStr;
	}

	public ImageInfo() {
	}

	@Override
	public String getCacheUrlKey() {
		return this.cacheUrl;
	}

	@Override
	public String getThumbUrl() {
		return this.smallUrl;
	}

	@Override
	public String getCompressImageUrl() {
		// For example, with isOrigin 0 this returns the same value as getOriginalImageUrl.
		return isOrigin == 1 ? this.compressImageUrl : getOriginalImageUrl();
	}

	@Override
	public String getOriginalImageUrl() {
		// A compressImageUrl that is a local file path is used in place of url, so a locally
		// picked image is read from disk.
		return FileUtil.isLocalFilePath(compressImageUrl) ? compressImageUrl : url;
	}

	@Override
	public long getDateModified() {
		// Zero means not read yet. If the thumbnail file is missing it stays zero and the file is
		// checked again on every call.
		if (dateModified == 0) {
			File file = new File(this.smallUrl);
			if (file.exists()) {
				dateModified = file.lastModified();
			}
		}
		return dateModified;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	@Override
	public int getRealWidth() {
		return realWidth;
	}

	@Override
	public int getRealHeight() {
		return realHeight;
	}

	@Override
	public void setRealWidth(int realWidth) {
		this.realWidth = realWidth;
	}

	@Override
	public void setRealHeight(int realHeight) {
		this.realHeight = realHeight;
	}

	@Override
	public long getFileSize() {
		return this.fileSize;
	}

	@Override
	public String getPercentStr() {
		return percentStr;
	}

	@Override
	public void setPercentStr(String percentStr) {
		this.percentStr = percentStr;
	}

	@Override
	public void setPercent(int percent) {
		this.percent = percent;
	}

	@Override
	public int getPercent() {
		return percent;
	}

	@Override
	public boolean isScaleToTopLeft() {
		// True when either side is more than three times the other; for example, 1000 by 200 gives
		// 5 and returns true. A zero realHeight with a positive realWidth divides to Infinity, so
		// it returns true; with both zero it divides to NaN and returns false.
		return realWidth * 1f / realHeight > 3 || realHeight * 1f / realWidth > 3;
	}


	@Override
	public boolean isUseNormalImageView() {
		return false;
	}

	@Override
	public boolean isShowOriginalView () {
		// Returns true only when the flag is set, isOrigin is 1 and url has no existing file in
		// the disk cache; it re-queries the cache on every call.
		if(!isShowOriginalView){
			return false;
		}
		boolean showOriginalView = false;
		if(isOrigin==1){
			File file = BaseApplication.getInstance().getFileFromDiskCache(url);
			showOriginalView = file==null || !file.exists();
		}
		return showOriginalView;
	}


	@Override
	public int getId() {
		return objId;
	}

	@Override
	public void setIsShowOriginalView(boolean isShowOriginalView) {
		this.isShowOriginalView = isShowOriginalView;
	}
}
