/*
 * A single static helper that turns a null string into an empty string.
 */
package com.zallarix.hms.Util;

public class Utilities {
	/**
	 * 如果输入的值为null，则替换为空字符串返回出去。
	 *
	 * @param input 输入字符串
	 *
	 * @return 显示输出字符串
	 */
	public static String NotNullString( String input) {
		return  input == null ? "" : input;
	}
}
