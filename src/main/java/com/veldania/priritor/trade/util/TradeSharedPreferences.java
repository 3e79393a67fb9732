package com.veldania.priritor.trade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldania.priritor.MainApplication;

/**
 * 计步与联盟的配置（SharedPreferences "trade_preferences"，与 SYSharedPreferences 分开），单例。
 */
public class TradeSharedPreferences {

	private static final TradeSharedPreferences instance = new TradeSharedPreferences();

	public static TradeSharedPreferences getInstance() {
		return instance;
	}

	private SharedPreferences sp() {
		return MainApplication.getInstance().getSharedPreferences("trade_preferences", Context.MODE_PRIVATE);
	}

	public String getString(String key, String def) {
		return sp().getString(key, def);
	}

	public boolean getBoolean(String key, boolean def) {
		return sp().getBoolean(key, def);
	}

	public int getInt(String key, int def) {
		return sp().getInt(key, def);
	}

	public void putString(String key, String value) {
		sp().edit().putString(key, value).apply();
	}

	public void putInt(String key, int value) {
		sp().edit().putInt(key, value).apply();
	}
}
