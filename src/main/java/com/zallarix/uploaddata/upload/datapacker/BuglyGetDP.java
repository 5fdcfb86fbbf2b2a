/*
 * Builds signed GET query strings. Subclasses queue stats into the shared mStatList. innerBuild
 * then merges those stats with its own pairs, sorts them by key, appends an MD5 signature and
 * URL-encodes the values.
 */
package com.zallarix.uploaddata.upload.datapacker;

import android.text.TextUtils;

import com.zallarix.uploaddata.upload.misc.CollectionUtil;
import com.zallarix.uploaddata.upload.misc.cipher.CCMD5;
import com.zallarix.uploaddata.upload.misc.structure.HashList;
import com.zallarix.uploaddata.upload.misc.structure.OnHashListSortByKey;

import java.net.URLEncoder;

public abstract class BuglyGetDP extends DataPacker {
	protected BuglyGetDP() {
		this.mMethod = DataPacker.GET;
	}

	protected BuglyGetDP innerAddStat(String key, Object value) {
		String val = shapeData(value);
		this.mStatList.putBack(key, val);
		return this;
	}

	/**
	 * An empty or odd-length argument list adds nothing. Keys pass through shapeData just as
	 * values do.
	 */
	protected BuglyGetDP innerAddStats(Object... keyVal) {
		if (CollectionUtil.isEmpty(keyVal) || keyVal.length % 2 != 0) {
			return this;
		}

		for (int i = 0; i < keyVal.length; i += 2) {
			innerAddStat(shapeData(keyVal[i]), keyVal[i + 1]);
		}

		return this;
	}

	@Override
	protected String shapeData(Object data) {
		if (data == null) {
			return "";
		} else {
			String content = data.toString();
			return content != null ? content.replace(" ", "_") : "";
		}
	}

	/**
	 * Args alternate key and value and must have an even count. They are placed before the queued
	 * stats, and then everything is sorted.
	 */
	protected String innerBuild(Object... args) {
		String[] keyVal = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			keyVal[i] = shapeData(args[i]);
		}

		HashList<String, String> pairs = new HashList<String, String>();
		for (int i = 0; i < keyVal.length; i += 2) {
			pairs.putBack(keyVal[i], keyVal[i + 1]);
		}

		for (int i = 0; i < this.mStatList.size(); i++) {
			pairs.putBack(this.mStatList.getKeyByPosition(i),
					this.mStatList.getByPosition(i));
		}

		pairs.sortListByKey(new OnHashListSortByKey<String>() {
			public int compare(String content1, String content2) {
				return content1.compareTo(content2);
			}
		});
		// The signature input joins key+value for each sorted pair that has a non-empty value,
		// wrapped in SALT_KEY. Pairs a=1, b=2, c= give SALT_KEY+"a1b2"+SALT_KEY.
		String params = "";
		for (int i = 0; i < pairs.size(); i++) {
			if (!TextUtils.isEmpty(pairs.getByPosition(i))) {
				params += pairs.getKeyByPosition(i) + pairs.getByPosition(i);
			}
		}
		StringBuilder key = new StringBuilder();
		key.append(SALT_KEY).append(params).append(SALT_KEY);
		params = CCMD5.md5(key.toString());
		// It is added after sorting, so signature is always the last parameter and is not part of
		// its own hash input.
		pairs.putBack("signature", shapeData(params));
		StringBuilder sb = new StringBuilder();
		sb.append("?");
		for (int i = 0; i < pairs.size(); i++) {
			if (i != 0)
				sb.append("&");

			String k = pairs.getKeyByPosition(i);
			String v = pairs.getByPosition(i);
			// Only values are encoded, and if encoding throws the raw value is kept. The example
			// above yields "?a=1&b=2&c=&signature=...".
			try {
				v = URLEncoder.encode(v, "utf-8");
			} catch (Exception e) {
			}
			sb.append(k).append("=").append(v);
		}
		return sb.toString();
	}

	private static final String SALT_KEY = "SALT_KEY_PLACEHOLDER";
}
