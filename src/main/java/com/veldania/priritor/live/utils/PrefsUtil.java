/*
 * Reads and writes longs in one private preferences file through static methods.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;

/** 直播的 SharedPreferences */
public class PrefsUtil {
	private static final String NAME = "live_prefs";
	private static final PrefsUtil instance = new PrefsUtil();

	public static PrefsUtil getInstance() {
		return instance;
	}

	public static long getLong(Context context, String key, long def) {
		// def is returned when the key was never stored.
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getLong(key, def);
	}

	public static void putLong(Context context, String key, long value) {
		// apply saves in the background without blocking, unlike commit.
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}
}
