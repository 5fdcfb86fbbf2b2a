/*
 * What the large-image screen reads and keeps of one image. It is Serializable so a list of them
 * can be handed to the screen in its Intent.
 */
package com.zallarix.lib.showlargeimage.showimage;

import java.io.Serializable;

public interface OnImageInfo extends Serializable {

    String getCacheUrlKey();

    String getThumbUrl();

    String getCompressImageUrl();

    String getOriginalImageUrl();

    long getDateModified();

    int getWidth();

    int getHeight();

    int getRealWidth();

    int getRealHeight();

    void setRealWidth(int realWidth);

    void setRealHeight(int realHeight);

    long getFileSize();

    String getPercentStr();

    void setPercentStr(String percentStr);

    void setPercent(int percent);

    int getPercent();

    boolean isScaleToTopLeft();

    boolean isUseNormalImageView();

    boolean isShowOriginalView();

    int getId();

    void setIsShowOriginalView(boolean isShowOriginalView);
}
