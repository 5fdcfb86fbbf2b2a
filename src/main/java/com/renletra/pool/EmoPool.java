/*
 * Loads animated emoticon frames from the "emotion.zip" asset into a process-wide singleton keyed
 * by numeric emoticon id. The constructor runs init once, and init first rebuilds the map from the
 * EmoData tables via initArray, then streams the zip and appends each entry's bytes as a frame to
 * the matching EmoBean. Callers read the result through getMapEmo and can empty it with clean.
 */
package com.renletra.pool;

import android.content.Context;

import com.renletra.bean.EmoBean;
import com.renletra.bean.EmoData;
import com.renletra.bean.ImageDataBean;
import com.renletra.misc.CCLog;
import com.renletra.misc.FileUtil;
import com.renletra.misc.HashList;

import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EmoPool {
    /**
     * Created lazily by getInstance; after clean the same instance stays cached, holding an empty
     * map until init is called again.
     */
    public static EmoPool mInstance = null;

    public static EmoPool getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new EmoPool(context);
        }
        return mInstance;
    }

    private static String sEmoFullPath = "emotion.zip";

    private HashList<Integer, EmoBean> mMapEmo;

    public EmoPool(Context context) {
        long start = System.currentTimeMillis();
        try {
            init(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        CCLog.e("EmoPool", "time cost:" + (end - start));
    }

    /**
     * Every failure inside the read loop is logged and stops reading, so the map keeps the frames
     * added before the failure.
     */
    public void init(Context context) throws IOException {
        // Must run before the zip is read, because frames are attached only to beans that already
        // exist in the map.
        initArray();
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(context.getAssets().open(sEmoFullPath));
            ZipEntry zipEntry = in.getNextEntry();
            while (zipEntry != null) {
                String entryName = zipEntry.getName();
                // Any entry whose name contains "../" is logged and skipped, and its bytes are
                // never read.
                if (entryName.contains("../")) {
                    CCLog.e("EmoPool", "entryName: " + entryName + " is dangerous!", true);
                    zipEntry = in.getNextEntry();
                    continue;
                }
                // Only names with exactly one underscore are used, e.g. "12_3.png" splits into
                // ["12", "3.png"] and gives id 12. "12.png" or "1_2_3.png" are skipped.
                String[] split = entryName.split("_");
                if (split.length != 2) {
                    zipEntry = in.getNextEntry();
                    continue;
                }
                // Reads the current entry's bytes from the zip stream before moving to the next
                // entry.
                byte[] image = FileUtil.readInputStreamToBytes(in);
                int emoId = Integer.parseInt(split[0]);
                ImageDataBean imageData = new ImageDataBean();
                imageData.data = image;
                EmoBean emotionBean = mMapEmo.getByKey(emoId);
                // Frames are appended in zip entry order, so that order decides the frame sequence
                // of each emoticon.
                emotionBean.mListAllFrames.add(imageData);
                zipEntry = in.getNextEntry();
            }
        } catch (Exception e) {
            CCLog.e("EmoPool", "e:" + e.getMessage(), true);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e1) {
                CCLog.e("EmoPool", "e1:" + e1.getMessage(), true);
            }
        }
    }

    private void initArray() {
        mMapEmo = new HashList<>();
        // The three EmoData arrays are read by the same index, so they must be at least as long as
        // EmotionIdList. The index is also passed to the EmoBean.
        for (int i = 0; i < EmoData.EmotionIdList.length; i++) {
            int emoId = Integer.parseInt(EmoData.EmotionIdList[i]);
            EmoBean emo = new EmoBean(emoId, i);
            emo.mEmoDurations = EmoData.EmotionDurations[i];
            emo.mDes = EmoData.EmotionNameList[i];
            mMapEmo.putBack(emoId, emo);
        }
    }

    public void clean() {
        if (mMapEmo != null) {
            mMapEmo.removeAll();
        }
    }

    public HashList<Integer, EmoBean> getMapEmo() {
        return mMapEmo;
    }
}
