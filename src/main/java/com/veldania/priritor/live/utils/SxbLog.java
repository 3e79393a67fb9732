/*
 * Thin wrappers over android.util.Log at info, debug and verbose levels; String.valueOf turns a
 * null message into the text "null".
 */
package com.veldania.priritor.live.utils;

import android.util.Log;

/** 直播日志 */
public class SxbLog {

	public static void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void trace(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
