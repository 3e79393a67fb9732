/*
 * Picks the live API host from the integer resource live_server_env: 0 and 3 give the test host, 1
 * gives the online-test host, and any other value, 2 included, gives the production host.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;

import com.veldania.priritor.live.R;

/** 服务器环境：0 测试，1 线上测试，2 正式，3 测试；由 live_server_env 定 */
public class ServerEnvUtil {

	public static int getEnv(Context context) {
		return context.getResources().getInteger(R.integer.live_server_env);
	}

	/** 直播接口地址 */
	public static String getApiHost(Context context) {
		switch (getEnv(context)) {
		case 0:
		case 3:
			return "http://apitest.live.example/";
		case 1:
			return "http://apioltest.live.example/";
		default:
			return "http://api.live.example/";
		}
	}
}
