/*
 * Debounces clicks app-wide with one static timestamp taken from the elapsed-realtime clock, so
 * changes to the wall clock don't affect it.
 */
package com.veldania.priritor.trade.util;

import android.os.SystemClock;

/** 防止连续点击 */
public class FastClick {

	private static long lastClickTime;

	/** 距上次点击不到 800 毫秒时返回 true */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		// The mark moves only on accepted clicks. After a click at 0 ms, a tap at 500 is blocked
		// and a tap at 900 is accepted.
		lastClickTime = time;
		return false;
	}
}
