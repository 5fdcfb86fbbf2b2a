/*
 * Packs POST payloads as JSON. Subclasses supply getContent, and build wraps it in a one-element
 * JSON array. innerBuild makes an object with an empty header and a tab-joined body. genMap
 * renders key, value lists as k:v entries joined by commas.
 */
package com.zallarix.uploaddata.upload.datapacker;

import android.text.TextUtils;

import com.zallarix.uploaddata.Utils.LogUtils;
import com.zallarix.uploaddata.upload.misc.structure.HashList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BuglyPostDP extends DataPacker {
	protected BuglyPostDP() {
		this.mMethod = DataPacker.POST;
	}

	protected String genMap(HashList<String, String> valueMap) {
		return genMap(valueMap, true);
	}

	/**
	 * A null or empty map returns "". Keys are written raw. When encode is set, values are escaped
	 * by shapeMapData, so key a with value x:y gives "a:x%3ay".
	 */
	protected String genMap(HashList<String, String> valueMap, boolean encode) {
		String rtvalue = "";
		if (valueMap != null && valueMap.size() > 0) {
			boolean isFirst = true;
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < valueMap.size(); i++) {
				if (isFirst)
					isFirst = false;
				else
					result.append(",");
				String value = valueMap.getByPosition(i);
				if (encode)
					value = shapeMapData(value);
				result.append(valueMap.getKeyByPosition(i) + ":" + value);
			}
			rtvalue = result.toString();
		}
		return rtvalue;
	}

	public String build() {
		JSONObject json = getContent();
		JSONArray array = new JSONArray();
		array.put(json);

		return array.toString();
	}

	/**
	 * Percent-escapes ':', ',', '&', tab and newline so a value does not add separators to genMap
	 * output; null becomes "".
	 */
	protected String shapeMapData(String data) {
		if (data == null) {
			return "";
		} else {
			return data.replace(":", "%3a").replace(",", "%2c")
					.replace("&", "%26").replace("\t", "%5ct")
					.replace("\n", "%5cn");
		}
	}

	/**
	 * Fields pass through the base shapeData, which keeps spaces, and are joined with tabs. Args
	 * ("a", null, 3) give the body "a\t\t3".
	 */
	protected JSONObject innerBuild(Object... args) {
		String[] fields = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			fields[i] = shapeData(args[i]);
		}

		String bodyStr = TextUtils.join("\t", fields);
		JSONObject contentJson = new JSONObject();
		try {
			JSONObject headerJson = new JSONObject();
			contentJson.put("header", headerJson);
			contentJson.put("body", bodyStr);
		} catch (Exception e) {
			LogUtils.e("fail to build big data, error: " + e.getMessage());
		}

		return contentJson;
	}

	/**
	 * Always returns POST, whatever mMethod holds.
	 */
	public int getMethod() {
		return DataPacker.POST;
	}

	private static final String SALT_KEY = "SALT_KEY_PLACEHOLDER";
	private static final String DES_KEY = "DES_KEY_PLACEHOLDER";

	public abstract JSONObject getContent();
}
