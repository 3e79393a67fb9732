/*
 * Static checks that tie together the app login, the IM login and the user's role in the current
 * live room, plus a logout that clears all three.
 */
package com.veldania.priritor.live;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.TIMManager;
import com.veldania.priritor.MainApplication;
import com.veldania.priritor.live.model.MySelfInfo;
import com.veldania.priritor.utils.SYUserManager;

import livepresenter.UserInfoProvider;

/**
 * 直播账号：应用登录、IM 登录和本场身份
 */
public class LiveAccount {

	public static Context getContext() {
		return MainApplication.getInstance();
	}

	public static boolean isUserLogin() {
		return !TextUtils.isEmpty(UserInfoProvider.getUserId());
	}

	/** IM 已登录：以当前用户的 id，未登录应用时以游客 id */
	public static boolean isImLogin() {
		String im = TIMManager.getInstance().getLoginUser();
		String user = UserInfoProvider.getUserId();
		// With app user "42", the IM user "42" counts. With no app user, any IM user starting with
		// "guest_" counts. No IM user never counts.
		return im != null && (user == null ? im.startsWith("guest_") : im.equals(user));
	}

	/** 被踢下线：退出 IM 和应用登录 */
	public static void logout(Context context) {
		TIMManager.getInstance().logout();
		SYUserManager.getInstance().logout();
		MySelfInfo.getInstance().setId(null);
	}

	/** 本场主播（角色 4） */
	public static boolean isHost() {
		return MySelfInfo.getInstance().getRole() == 4;
	}

	public static boolean isAudience() {
		// Any role other than 4, including the default 0, counts as audience.
		return !isHost();
	}
}
