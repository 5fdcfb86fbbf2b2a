/*
 * Builds the query for a file POST. The file path is kept for getFilePath. innerBuild turns the
 * supplied pairs plus the queued mStatList stats into one percent-encoded key parameter. Unlike
 * the GET packer, pairs keep insertion order, are not signed, and spaces are kept.
 */
package com.zallarix.uploaddata.upload.datapacker;

import android.net.Uri;
import android.text.TextUtils;

import com.zallarix.uploaddata.upload.misc.CollectionUtil;
import com.zallarix.uploaddata.upload.misc.structure.HashList;

public abstract class BuglyPostFileDP extends DataPacker {
	protected BuglyPostFileDP(String filePath) {
		this.mMethod = DataPacker.POST;
		this.mFilePath = filePath;
	}

	private BuglyPostFileDP innerAddStat(String key, Object value) {
		String val = shapeData(value);
		this.mStatList.putBack(key, val);
		return this;
	}

	/**
	 * An empty or odd-length argument list adds nothing.
	 */
	protected BuglyPostFileDP innerAddStats(Object... keyVal) {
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
			return content != null ? content : "";
		}
	}

	/**
	 * Args alternate key and value with an even count. They come before the queued stats, in
	 * insertion order.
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

		String params = "";
		for (int i = 0; i < pairs.size(); i++) {
			if (!TextUtils.isEmpty(pairs.getByPosition(i))) {
				params += pairs.getKeyByPosition(i) + pairs.getByPosition(i);
			}
		}
		StringBuilder sb = new StringBuilder();

		// Pairs become k=v joined by '|', except stats_col, which is pulled out and appended last,
		// after its own '|', wherever it was queued.
		String statsCol = "";
		for (int i = 0; i < pairs.size(); i++) {
			String k = pairs.getKeyByPosition(i);
			String v = pairs.getByPosition(i);

			if (k.equals("stats_col")) {
				statsCol = v;
				continue;
			}

			if (sb.length() != 0)
				sb.append("|");
			sb.append(k).append("=").append(v);

		}

		// The joined list is encoded as one string, so '=' and '|' become %3D and %7C. For
		// stats_col "x y,z" the result is "?key=a%3D1%7Cstats_col%3Dx%20y,z".
		String processParams = Uri.encode(sb.toString(), "utf-8");
		if (!TextUtils.isEmpty(statsCol)) {
			processParams += Uri.encode(sb.length() != 0 ? "|stats_col=" : "stats_col=", "utf-8");
			processParams += getStatsColPostfix(statsCol);
		}
		
		return "?key=" + processParams;
	}
	
	/**
	 * Encodes each comma-separated column on its own and keeps the commas literal. split drops
	 * trailing empty entries, so "x,y," gives "x,y".
	 */
	public String getStatsColPostfix(String statsCol) {
		StringBuilder sb = new StringBuilder();
		
		if(TextUtils.isEmpty(statsCol)) {
			return "";
		}
		String[] cols = statsCol.split(",");
		for(String col : cols) {
			sb.append(Uri.encode(col, "utf-8"));
			sb.append(",");
		}
		
		String temp = sb.toString();
		if(temp.endsWith(",")) {
			temp = temp.substring(0, temp.length() - 1);
		}
		
		return temp;
	}

	public String getFilePath() {
		return this.mFilePath;
	}

	private String mFilePath;
}
