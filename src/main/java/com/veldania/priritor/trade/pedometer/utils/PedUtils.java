/*
 * Static helpers for per-user preference keys and for formatting dates, distances and durations
 * for display.
 */
package com.veldania.priritor.trade.pedometer.utils;

import com.upyun.api.utils.Base64Coder;
import com.veldania.priritor.utils.SYSharedPreferences;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PedUtils {

	/** 当前计步用户（解码后的 trade_username）名下的配置键 */
	public static String getPerenceByName(String name) {
		return getPerenceWithUserName(name,
				Base64Coder.decodeString(SYSharedPreferences.getInstance().getString("trade_username", "")));
	}

	/** 指定用户名下的配置键 */
	public static String getPerenceWithUserName(String name, String username) {
		// Joins as username_name, so "abc" and "step" give "abc_step".
		return username + "_" + name;
	}

	public static String getFormatDate(long millis, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}

	/** 距离文字，如 3.25公里 */
	public static String getFormatDistance(float km) {
		return getScaleNum(km, 2) + "公里";
	}

	/** 时长：mode 0 为 mm:ss，mode 1 为 HH:mm:ss */
	public static String getFormatTime(long ms, int mode) {
		long s = ms / 1000;
		if (mode == 1) {
			// Hours are not wrapped, so 3,725,000 ms gives 01:02:05. In any other mode minutes are
			// not wrapped, so the same value gives 62:05. Leftover milliseconds are dropped.
			return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}

	/** 四舍五入到 scale 位小数 */
	public static double getScaleNum(float value, int scale) {
		// Converting through Float.toString rounds the float's short decimal text rather than its
		// exact binary value, so 3.256 becomes 3.26.
		return new BigDecimal(Float.toString(value)).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}
}
