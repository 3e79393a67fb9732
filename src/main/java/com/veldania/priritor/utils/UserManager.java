/*
 * Singleton that hands getUser to SYUserManager, so it returns null when no user is logged in.
 */
package com.veldania.priritor.utils;

import com.veldania.priritor.module.User;

/**
 * 支付页用的用户入口，交给 SYUserManager。
 */
public class UserManager {

	private static final UserManager instance = new UserManager();

	public static UserManager getInstance() {
		return instance;
	}

	public User getUser() {
		return SYUserManager.getInstance().getUser();
	}
}
