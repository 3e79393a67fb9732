/*
 * Public, non-final static addresses and identifiers for the step-counting and league services;
 * callers read them directly and can reassign them.
 */
package com.veldania.priritor.trade.net;

/**
 * 计步与联盟的服务地址（主机 api.example）。
 */
public class TradeUrlConfig {

	/** 应用标识，作为 app_name 发送 */
	public static String IGID = "jlqnzs";
	/** 联盟的搜索关键词与 srpId */
	public static String SRP_KW = "青年之声";
	public static String SRP_ID = "76b05d143bf282e81b5c69a50ce2033a";

	/** 我的圈子 */
	public static String TRADE_PED_MYTEAM = "http://api.example/trade/ped/myteam";
	/** 平台活动 */
	public static String PLATFORMACTIVE = "http://api.example/league/platformActive";
	/** 首页图片（flag=1 轮播，2 服务格子，3 发现），不带查询串 */
	public static String LEAGUE_HOME_CIRCLE_IMAGE = "http://api.example/league/circleImage";
	/** 我的活动、我的项目页面 */
	public static String LEAGUE_HOME_MY_ACTIVE = "http://api.example/league/myActive";
	/**
	 * A bare path like the others; callers supply any query or form parameters.
	 */
	public static String LEAGUE_HOME_MY_PREJECT = "http://api.example/league/myProject";

	/**
	 * The four step endpoints below are also bare paths with no query string.
	 */
	public static String TRADE_PED_LASTTIME = "http://api.example/trade/ped/lastTime";
	public static String TRADE_PED_UPLOAD_RECORD = "http://api.example/trade/ped/uploadRecord";
	public static String TRADE_PED_UPDATELATLNG = "http://api.example/trade/ped/updateLatLng";
	public static String TRADE_WEATHER_PATH = "http://api.example/trade/ped/weather";
}
