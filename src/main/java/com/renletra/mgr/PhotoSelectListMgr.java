/*
 * Holds the forum's picture selection. The selecting list is what a picking session (album grid,
 * preview, camera, system picker) ticks; confirmSelect merges it into the selected list, which the
 * footer's photo strip shows and the reply sends. Both lists are keyed by the picture's path, or by
 * its content URI when it has no path. The album screen hands the tapped album's pictures and name
 * to the selection screen through setCurrentImageList / setCurrentAlbumName.
 */
package com.renletra.mgr;

import android.text.TextUtils;

import com.renletra.misc.HashList;
import com.renletra.obj.ImageItem;

import java.util.ArrayList;
import java.util.LinkedList;

public class PhotoSelectListMgr {
    /**
     * Id of the add tile the photo strip shows after the last picture.
     */
    public static final String ADD_ITEM_ID = "empty_id";

    private HashList<String, ImageItem> mSelectingList = new HashList<String, ImageItem>();
    private HashList<String, ImageItem> mSelectedList = new HashList<String, ImageItem>();
    private LinkedList<ImageItem> mCurrentImageList = new LinkedList<ImageItem>();
    private String mCurrentAlbumName = "";
    private ImageItem mAddItem;

    public static String getKey(ImageItem item) {
        if (!TextUtils.isEmpty(item.getImagePath())) {
            return item.getImagePath();
        }
        return item.getImageUri() == null ? item.getImageId() : item.getImageUri().toString();
    }

    /**
     * Starts a picking session: nothing is ticked yet.
     */
    public void initSelect() {
        for (ImageItem item : mSelectingList.getList()) {
            item.setSelected(false);
        }
        mSelectingList.removeAll();
    }

    public void addSelectingItemByImageCheckBox(ImageItem item) {
        mSelectingList.putBack(getKey(item), item);
    }

    public void removeSelectingItemByImageCheckBox(ImageItem item) {
        mSelectingList.remove(getKey(item));
    }

    public void removeSelectedItemByImageCheckBox(ImageItem item) {
        mSelectedList.remove(getKey(item));
        mSelectingList.remove(getKey(item));
    }

    public void confirmSelect() {
        mSelectedList.merge(mSelectingList);
    }

    public void clearAllSelectedMapAndList() {
        initSelect();
        mSelectedList.removeAll();
    }

    public HashList<String, ImageItem> getSelectingList() {
        return mSelectingList;
    }

    public HashList<String, ImageItem> getSelectedList() {
        return mSelectedList;
    }

    public int getSelectingSize() {
        return mSelectingList.size();
    }

    public int getSelectedSize() {
        return mSelectedList.size();
    }

    public ArrayList<String> getSelectedPathList() {
        return new ArrayList<String>(mSelectedList.getKeys());
    }

    public ImageItem getAddItem() {
        if (mAddItem == null) {
            mAddItem = new ImageItem();
            mAddItem.setImageId(ADD_ITEM_ID);
        }
        return mAddItem;
    }

    public void setCurrentImageList(LinkedList<ImageItem> list) {
        mCurrentImageList = list;
    }

    public LinkedList<ImageItem> getCurrentImageList() {
        return mCurrentImageList;
    }

    public void setCurrentAlbumName(String name) {
        mCurrentAlbumName = name;
    }

    public String getCurrentAlbumName() {
        return mCurrentAlbumName;
    }
}
