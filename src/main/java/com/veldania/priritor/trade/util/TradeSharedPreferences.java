/*
 * Singleton preference store that keeps every typed getter and setter of SYSharedPreferences but
 * points them at its own file name.
 */
package com.veldania.priritor.trade.util;

import com.veldania.priritor.utils.SYSharedPreferences;

/**
 * 计步与联盟的配置（SharedPreferences "trade_preferences"，与 SYSharedPreferences 分开），单例。
 */
public class TradeSharedPreferences extends SYSharedPreferences {

	/**
	 * Created eagerly. The private constructor keeps it the only instance.
	 */
	private static final TradeSharedPreferences instance = new TradeSharedPreferences();

	private TradeSharedPreferences() {
		super("trade_preferences");
	}

	public static TradeSharedPreferences getInstance() {
		return instance;
	}
}
