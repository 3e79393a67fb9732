/*
 * Fixed prompt texts, a target activity class, a deep link and a fallback web address, plus an
 * in-memory flag that enables the prompt only when set to exactly "1".
 */
package com.amap.api.location.core;

/**
 * "打开高德地图"提示的文字和开关。开关只在内存里，默认"0"（不提示）。
 */
public class LocationStrings {
	private static volatile String promptFlag = "0";

	public static boolean isPromptEnabled() {
		return "1".equals(promptFlag);
	}

	/**
	 * Any other value, including null, turns the prompt off.
	 */
	public static void setPromptFlag(String flag) {
		promptFlag = flag;
	}

	public static String getDialogMessage() {
		return "是否打开高德地图？";
	}

	public static String getConfirmText() {
		return "确定";
	}

	public static String getCancelText() {
		return "取消";
	}

	public static String getNaviActivity() {
		return "com.autonavi.map.activity.SplashActivity";
	}

	public static String getNaviUri() {
		return "androidamap://myLocation";
	}

	public static String getFallbackUrl() {
		return "http://m.amap.com";
	}
}
