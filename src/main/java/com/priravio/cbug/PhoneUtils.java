/*
 * Reads the screen width in pixels from the context's display metrics.
 */
package com.priravio.cbug;

import android.content.Context;

/**
 * 设备屏幕信息
 */
public class PhoneUtils {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
