/*
 * Builds intents for the login, web, search-result and pedometer screens. It puts the caller's
 * values into string extras and hands every start to IntentHelper.startActivityWithAnim.
 */
package com.veldania.priritor.utils;

import android.content.Context;
import android.content.Intent;

import com.veldania.priritor.activity.SRPActivity;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.login.SignInActivity;
import com.veldania.priritor.trade.ui.helper.IntentHelper;

public class IntentUtil {

	/** 打开登录页；tag 为登录后的去向标记 */
	public static void gotoLogin(Context context, String tag, String from, String title, String extra) {
		Intent intent = new Intent(context, SignInActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("title", title);
		IntentHelper.startActivityWithAnim(context, intent);
	}

	public static void gotoWeb(Context context, String url, String pageType) {
		// Uses the same sourceUrl and page_type keys as ActivityRouter.openWeb, but this start
		// always goes through IntentHelper's animated start.
		Intent intent = new Intent(context, WebSrcViewActivity.class);
		intent.putExtra("sourceUrl", url);
		intent.putExtra("page_type", pageType);
		IntentHelper.startActivityWithAnim(context, intent);
	}

	public static void gotoSrp(Context context, String keyword, String srpId) {
		// Opens SRPActivity with only keyword and srpId. gotoCircleIndex adds title, logo and
		// groupId to the same activity.
		Intent intent = new Intent(context, SRPActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("srpId", srpId);
		IntentHelper.startActivityWithAnim(context, intent);
	}

	/** 圈子首页：圈子的 SRP 页 */
	public static void gotoCircleIndex(Context context, String srpId, String keyword, String title,
			String logoUrl, String groupId) {
		// Carries the same keyword and srpId keys as gotoSrp, so SRPActivity reads both kinds of
		// entry the same way.
		Intent intent = new Intent(context, SRPActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("srpId", srpId);
		intent.putExtra("title", title);
		intent.putExtra("logo", logoUrl);
		intent.putExtra("groupId", groupId);
		IntentHelper.startActivityWithAnim(context, intent);
	}

	/** 计步首页 */
	public static void gotoPedHomeActivity(Context context, String title) {
		Intent intent = new Intent();
		// The target is named by a class-name string, so this class holds no compile-time
		// reference to it. A misspelled name shows up only at run time, when the intent is
		// resolved.
		intent.setClassName(context, "com.veldania.priritor.trade.pedometer.activity.PedNewHomeActivity");
		intent.putExtra("title", title);
		IntentHelper.startActivityWithAnim(context, intent);
	}
}
