// Stand-in for the com.ab utility library's AbStrUtil (outside SDK that no registry serves).
package com.ab.util;

/**
 * 字符串工具
 */
public class AbStrUtil {

	/** 是否为手机号：以1开头的11位数字 */
	public static boolean isMobileNo(String str) {
		return str != null && str.matches("1\\d{10}");
	}

	/** 把日期时间中的一位数补0，如 "9:5" -> "09:05" */
	public static String dateTimeFormat(String dateTime) {
		return dateTime == null ? null : dateTime.replaceAll("(?<!\\d)(\\d)(?!\\d)", "0$1");
	}
}
