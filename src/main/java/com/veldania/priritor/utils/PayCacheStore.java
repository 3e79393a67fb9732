/*
 * Keeps payment-page values in a static map in front of the pay_cache preferences file. All three
 * methods are synchronized on the class, so map reads and writes from different threads don't
 * interleave.
 */
package com.veldania.priritor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.priritor.MainApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付页的缓存：put 写入内存并写穿到 SharedPreferences；clear 只清空内存中的副本，
 * 之后的 get 重新从 SharedPreferences 读取，所以 clear 之后仍能读到已记录的订单号。
 */
public class PayCacheStore {

	private static final Map<String, String> cache = new HashMap<String, String>();

	private static SharedPreferences prefs() {
		return MainApplication.getInstance().getSharedPreferences("pay_cache", Context.MODE_PRIVATE);
	}

	public static synchronized void clear() {
		cache.clear();
	}

	public static synchronized void put(String key, String value) {
		cache.put(key, value);
		// apply updates the preferences' in-memory view at once and writes to disk in the
		// background. So a get right after clear already sees this value.
		prefs().edit().putString(key, value).apply();
	}

	public static synchronized String get(String key, String def) {
		// A miss caches whatever the file returns, or def. A later get for the same key returns
		// that first value even when a different def is passed, until clear runs.
		if (!cache.containsKey(key)) {
			cache.put(key, prefs().getString(key, def));
		}
		return cache.get(key);
	}
}
