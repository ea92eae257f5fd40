/*
 * Formats the current time as date or date-time text and joins lists with commas.
 */
package com.brivodex.wyx.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 字符串、日期工具
 */
public class StringUtils {

	/**
	 * 今天，yyyy-MM-dd
	 */
	public static String getCurrentNYR() {
		// A new formatter per call means no SimpleDateFormat is shared; the time zone is the
		// device default.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/**
	 * 现在，yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * 用逗号连接列表各项
	 */
	public static String listToString(List list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			// Items are appended in their string form, so [a, null] becomes "a,null" and an empty
			// list gives "".
			sb.append(list.get(i));
		}
		return sb.toString();
	}
}
