/*
 * Reads the active network from ConnectivityManager; a missing manager or a missing network counts
 * as offline.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络状态：getNetType 2 为 Wi-Fi，1 为移动网络，0 无网络 */
public class NetworkUtil {

	public static boolean isConnected(Context context) {
		NetworkInfo info = activeInfo(context);
		return info != null && info.isConnected();
	}

	public static int getNetType(Context context) {
		NetworkInfo info = activeInfo(context);
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as mobile, gives 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	private static NetworkInfo activeInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when the service is unavailable, so the methods above treat it as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
