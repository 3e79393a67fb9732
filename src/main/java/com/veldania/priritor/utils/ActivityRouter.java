/*
 * Starts the web page and the login screen. openWeb builds its own intent, while openLogin
 * forwards to IntentUtil with empty strings.
 */
package com.veldania.priritor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.veldania.priritor.R;
import com.veldania.priritor.activity.WebSrcViewActivity;

public class ActivityRouter {

	/** 在 WebSrcViewActivity 中打开网页；flag 1 时带滑入动画 */
	public static void openWeb(Context context, String url, String pageType, int flag) {
		// The sourceUrl and page_type extra keys match the ones IntentUtil.gotoWeb uses for the
		// same activity.
		Intent intent = new Intent(context, WebSrcViewActivity.class);
		intent.putExtra("sourceUrl", url);
		intent.putExtra("page_type", pageType);
		context.startActivity(intent);
		// A transition can only be overridden on an Activity. Any other context starts the page
		// without the slide animation.
		if (flag == 1 && context instanceof Activity) {
			((Activity) context).overridePendingTransition(R.anim.left_in, R.anim.left_out);
		}
	}

	public static void openLogin(Context context) {
		IntentUtil.gotoLogin(context, "", "", "", "");
	}
}
