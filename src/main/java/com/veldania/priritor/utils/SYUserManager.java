/*
 * Stores the logged-in user as Gson JSON under sy_user in the common preferences, and an empty
 * string stands for logged out. setUser and logout also write or blank the two Base64 trade keys,
 * so those keys follow the login state.
 */
package com.veldania.priritor.utils;

import com.google.gson.Gson;
import com.upyun.api.utils.Base64Coder;
import com.veldania.priritor.module.User;

/**
 * 当前登录用户，保存在 SYSharedPreferences 里；同时保存计步与联盟读取的
 * Base64 编码的 trade_username / trade_userid。
 */
public class SYUserManager {

	private static final String KEY_USER = "sy_user";
	private static final SYUserManager instance = new SYUserManager();

	public static SYUserManager getInstance() {
		return instance;
	}

	/** 未登录时为 null */
	public User getUser() {
		String json = SYSharedPreferences.getInstance().getString(KEY_USER, "");
		// An empty string means no user, whether the key was never set or was blanked by logout.
		return json.length() == 0 ? null : new Gson().fromJson(json, User.class);
	}

	public void setUser(User user) {
		SYSharedPreferences sp = SYSharedPreferences.getInstance();
		// The trade keys call methods on user, so setUser needs a non-null user. Logging out goes
		// through logout.
		sp.putString(KEY_USER, new Gson().toJson(user));
		sp.putString("trade_username", Base64Coder.encodeString(user.userName()));
		// userId is turned into a string by concatenation before encoding.
		sp.putString("trade_userid", Base64Coder.encodeString(user.userId() + ""));
	}

	/** 昵称，未登录时为 "" */
	public String getName() {
		// Each getter parses the JSON again, so it reflects the latest setUser or logout.
		User user = getUser();
		return user == null ? "" : user.name();
	}

	/** 登录名，未登录时为 "" */
	public String getUserName() {
		User user = getUser();
		return user == null ? "" : user.userName();
	}

	/** 退出登录 */
	public void logout() {
		SYSharedPreferences sp = SYSharedPreferences.getInstance();
		sp.putString(KEY_USER, "");
		sp.putString("trade_username", "");
		sp.putString("trade_userid", "");
	}
}
