/*
 * Wraps one named preferences file with typed get and put methods. Subclasses choose another file
 * by passing its name to the protected constructor.
 */
package com.veldania.priritor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.priritor.MainApplication;

/**
 * 应用的公共配置（SharedPreferences "sy_preferences"），单例；每次读写都取当前 Application 的文件，
 * 可在任意线程使用。
 */
public class SYSharedPreferences {

	/**
	 * Shared instance for sy_preferences. TradeSharedPreferences builds its own instance for a
	 * second file through the same constructor.
	 */
	private static final SYSharedPreferences instance = new SYSharedPreferences("sy_preferences");

	/**
	 * Only the file name is kept, not a SharedPreferences object, so each call resolves the file
	 * again through sp().
	 */
	private final String fileName;

	protected SYSharedPreferences(String fileName) {
		this.fileName = fileName;
	}

	public static SYSharedPreferences getInstance() {
		return instance;
	}

	private SharedPreferences sp() {
		// Looked up through the application instance on every call, so callers need no Context of
		// their own. MODE_PRIVATE keeps the file to this app.
		return MainApplication.getInstance().getSharedPreferences(fileName, Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		// A missing key returns def. A key stored under another type throws ClassCastException.
		return sp().getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	public float getFloat(String key, float def) {
		return sp().getFloat(key, def);
	}

	public long getLong(String key, long def) {
		return sp().getLong(key, def);
	}

	public void putString(String key, String value) {
		// apply makes the value visible to the next get on any thread at once and writes to disk
		// later. No write failure is reported to the caller.
		sp().edit().putString(key, value).apply();
	}

	public void putBoolean(String key, boolean value) {
		sp().edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}

	public void putFloat(String key, float value) {
		sp().edit().putFloat(key, value).apply();
	}

	public void putLong(String key, long value) {
		sp().edit().putLong(key, value).apply();
	}
}
