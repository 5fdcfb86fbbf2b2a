/*
 * One emoticon: its id, its place in the EmoData tables, its name (the text put into a reply),
 * the frame durations and the frames EmoPool reads from assets/emotion.zip.
 */
package com.renletra.bean;

import java.util.ArrayList;
import java.util.List;

public class EmoBean {
    public int mEmoId;
    public int mIndex;
    public String mDes;
    public int[] mEmoDurations;
    public List<ImageDataBean> mListAllFrames = new ArrayList<ImageDataBean>();

    public EmoBean(int emoId, int index) {
        mEmoId = emoId;
        mIndex = index;
    }
}
