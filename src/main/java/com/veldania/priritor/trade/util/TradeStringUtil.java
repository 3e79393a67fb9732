/*
 * Measures and cuts strings by display width. Any char above 0xFF counts as two columns and the
 * rest count as one.
 */
package com.veldania.priritor.trade.util;

/**
 * 字符串显示宽度：中文等全角字符算 2，ASCII 算 1
 */
public class TradeStringUtil {

	private static int charLen(char c) {
		return c > 0xff ? 2 : 1;
	}

	/** 字符串的显示宽度 */
	public static int computerStrLen(String str) {
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += charLen(str.charAt(i));
		}
		return len;
	}

	/** 字符串中显示宽度不超过 maxLen 的开头部分 */
	public static String computerStrLen(String str, int maxLen) {
		int len = 0;
		int i = 0;
		for (; i < str.length(); i++) {
			len += charLen(str.charAt(i));
			// On overflow, i points at the char that crossed the limit, so it is left out. For
			// "ab中" with maxLen 3 the widths run 1, 2, 4, and the result is "ab".
			if (len > maxLen) {
				break;
			}
		}
		return str.substring(0, i);
	}
}
