/*
 * Turns newline-separated text, where each line is a JSON object with offsetValue, symbolName and
 * soName, into one JSON object keyed by library file name, each value an offset-to-symbol map.
 * Lines that fail to parse, lack a field, have an empty field or carry the "::??" symbol are
 * skipped. Any exception stops the loop but the object built so far is still returned, so a null
 * input yields "{}".
 */
package com.zallarix.crashsdk.utils;

import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.LogUtils;

import org.json.JSONObject;

/**
 *
 *  解析符号表
 *
 */
public class ThreadsInfoAnalysisUtil {

    private static final String TAG = ThreadsInfoAnalysisUtil.class.getSimpleName();

    /** 获取某行的偏移量以及符号 */
    private static final String OFFSET_VALUE = "offsetValue";
    private static final String SYMBOL_NAME = "symbolName";
    private static final String SO_NAME = "soName";

    /** 错误的信息 */
    private static final String ERROR_SYMBOL = "::??";

    public static String getSymbolInfoJson(String result) {
        JSONObject reportInfoJson = new JSONObject();
        try {
            String[] lines = result.split("\n");
            for (String s : lines) {
                JSONObject json = getJSONObject(s.trim());
                if (json != null && json.has(OFFSET_VALUE) && json.has(SO_NAME) && json.has(SYMBOL_NAME)) {
                    String offsetValue = json.getString(OFFSET_VALUE);
                    String symbolName = json.getString(SYMBOL_NAME);
                    String soName = json.getString(SO_NAME);
                    //空字符串或者错误直接过滤
                    if (!TextUtils.isEmpty(offsetValue) && !TextUtils.isEmpty(symbolName) && !TextUtils.isEmpty(soName)) {
                        offsetValue = offsetValue.trim();
                        symbolName = symbolName.trim();
                        soName = soName.trim();
                        if (!ERROR_SYMBOL.equals(symbolName)) {
                            //不为空找到所对应的 json偏移值以及符号
                            String key = soName.split(" ")[0];     //取空格之前的部分
                            int position = key.lastIndexOf("/");    //处理 /
                            if (position >= 0) {
                                key = key.substring(position+1, key.length()).trim();
                            }
                            Object obj = reportInfoJson.opt(key);
                            JSONObject temp;
                            if (obj == null) {
                                temp = new JSONObject();
                                jsonObjectPut(reportInfoJson, key, temp);
                            }
                            else {
                                // The cast holds because only JSONObject values are ever stored
                                // under keys of reportInfoJson.
                                temp = (JSONObject)obj;
                            }
                            // A repeated offset within the same library overwrites the earlier
                            // symbol.
                            jsonObjectPut(temp, offsetValue, symbolName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG + ", getSymbolInfoJson err: " + e);
        }
        return reportInfoJson.toString();
    }

    /**
     * 将string转为JsonObject
     */
    private static JSONObject getJSONObject(String jsonStr) {
        // Returns null on malformed input so the caller skips that line rather than aborting the
        // whole parse.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (Exception e) {
            LogUtils.e(TAG + ", getJSONObject err: " + e);
        }
        return jsonObject;
    }

    /**
     * Put failures are logged and dropped, so one bad entry never ends the outer loop.
     */
    private static void jsonObjectPut(JSONObject jsonObject, String key, Object value) {
        try {
            jsonObject.put(key, value);
        } catch (Exception e) {
            LogUtils.e(TAG + ", jsonObjectPut err: " + e);
        }
    }
}
