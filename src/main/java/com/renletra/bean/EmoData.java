/*
 * The emoticon tables EmoPool reads by index: ids, frame durations (ms) and names. The emoticon
 * set is not part of this code, so the tables are empty and the footer shows no emoticons.
 */
package com.renletra.bean;

public class EmoData {
    public static final String[] EmotionIdList = {};
    public static final int[][] EmotionDurations = {};
    public static final String[] EmotionNameList = {};
}
