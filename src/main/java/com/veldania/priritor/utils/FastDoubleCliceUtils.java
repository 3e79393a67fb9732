/*
 * Synchronized click debounce whose timestamp moves on every call, whether the click is blocked or
 * not.
 */
package com.veldania.priritor.utils;

import android.os.SystemClock;

/**
 * 防止连续点击：上一次点击在 800 毫秒内时返回 true
 */
public class FastDoubleCliceUtils {

	private static long lastClickTime;

	public static synchronized boolean isFastDoubleClick() {
		long now = SystemClock.elapsedRealtime();
		// Zero means no earlier click, so the first call passes. Taps 500 ms apart are each within
		// 800 ms of the one before, so every tap after the first is blocked.
		boolean fast = lastClickTime != 0 && now - lastClickTime < 800;
		lastClickTime = now;
		return fast;
	}
}
