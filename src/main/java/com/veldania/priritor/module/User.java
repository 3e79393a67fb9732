/*
 * Immutable login user record; the constructor sets every field and each accessor returns one of
 * them.
 */
package com.veldania.priritor.module;

/**
 * 登录用户。userType 为 "1" 表示已登录的注册用户。
 */
public class User {

	private String name;
	private String userName;
	private String userType;
	private long userId;
	private String image;

	public User(String name, String userName, String userType, long userId, String image) {
		this.name = name;
		this.userName = userName;
		this.userType = userType;
		this.userId = userId;
		this.image = image;
	}

	/** 昵称 */
	public String name() {
		return name;
	}

	/** 登录名 */
	public String userName() {
		return userName;
	}

	/**
	 * A string, so callers compare it with equals against "1", not with ==.
	 */
	public String userType() {
		return userType;
	}

	/**
	 * A primitive long, so unlike the string fields it is never null.
	 */
	public long userId() {
		return userId;
	}

	/** 头像地址 */
	public String image() {
		return image;
	}
}
