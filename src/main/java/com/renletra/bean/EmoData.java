/*
 * The emoticon tables EmoPool reads by index: ids, frame durations (ms) and names (the text a
 * reply gets). The frames are the "<id>_<frame>.png" entries of assets/emotion.zip.
 */
package com.renletra.bean;

public class EmoData {
    public static final String[] EmotionIdList = {"1", "2", "3", "4"};
    public static final int[][] EmotionDurations = {{100}, {100}, {100}, {100}};
    public static final String[] EmotionNameList = {"[smile]", "[ok]", "[cool]", "[angry]"};
}
