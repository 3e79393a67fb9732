/*
 * Sends payment-result messages to application-level toasts. show picks the duration, and dismiss
 * has nothing to close.
 */
package com.veldania.priritor.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * 支付结果提示。调用者随后就关闭页面，所以提示用应用级的 Toast 显示，不随页面消失。
 */
public class DialogUtil {

	public static void show(Context context, String msg) {
		show(context, msg, 0);
	}

	/** type 1 为较长时间显示的提示 */
	public static void show(Context context, String msg, int type) {
		// Any type other than 1 gets the short duration, including the 0 passed by the
		// two-argument form.
		Toast.makeText(context.getApplicationContext(), msg,
				type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/** 提示都是 Toast，到时自行消失，没有要关闭的对话框 */
	public static void dismiss() {
	}
}
