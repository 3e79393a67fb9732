/*
 * Returns true when a user is logged in. Otherwise it shows the login prompt and returns false, so
 * the caller should stop.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;

import com.veldania.priritor.live.LiveAccount;

import livepresenter.DialogManager;

/** 未登录时提示登录 */
public class LoginCheck {

	public static boolean check(Context context) {
		if (LiveAccount.isUserLogin()) {
			return true;
		}
		DialogManager.promptLogin(context);
		return false;
	}
}
