/*
 * Starts an activity and, only for Activity contexts, applies the slide-in transition right after
 * startActivity, which is when overridePendingTransition takes effect.
 */
package com.veldania.priritor.trade.ui.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldania.jlqnzs.R;

public class IntentHelper {

	/** 打开页面，context 为 Activity 时带左滑动画 */
	public static void startActivityWithAnim(Context context, Intent intent) {
		context.startActivity(intent);
		if (context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}
}
