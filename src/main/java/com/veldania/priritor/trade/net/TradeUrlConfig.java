package com.veldania.priritor.trade.net;

public class TradeUrlConfig {
	public static String TRADE_WEATHER_PATH = "http://api.example/trade/ped/weather";
}
