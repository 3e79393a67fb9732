/*
 * Shows toasts through one shared static Toast: makeToast builds and stores it, show displays
 * whichever was stored last, and the helpers do both with a short or long duration.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;
import android.widget.Toast;

/** 提示；makeToast 之后 show 显示 */
public class ToastUtil {
	private static Toast toast;

	public static void makeToast(Context context, String text, int duration) {
		toast = Toast.makeText(context, text, duration);
	}

	public static void show() {
		// Calling show before any makeToast does nothing.
		if (toast != null) {
			toast.show();
		}
	}

	public static void showText(Context context, String text) {
		makeToast(context, text, Toast.LENGTH_SHORT);
		show();
	}

	public static void showRes(Context context, int stringRes) {
		showText(context, context.getString(stringRes));
	}

	public static void showTip(Context context, int stringRes) {
		makeToast(context, context.getString(stringRes), Toast.LENGTH_LONG);
		show();
	}
}
