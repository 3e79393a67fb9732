package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (a billing service, not rebuilt here). Its API reports WeChat as not
 * installed and sends nothing, unless a test has called answerInstalled(true); then sendReq keeps the request
 * as sent.
 */
public class WXAPIFactory {

	private static volatile boolean installed;
	/** The last request sent through an installed WeChat. */
	public static volatile PayReq sent;

	/** For tests only: whether WeChat counts as installed. */
	public static void answerInstalled(boolean answer) {
		installed = answer;
	}

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return id != null;
			}

			public boolean isWXAppInstalled() {
				return installed;
			}

			public boolean sendReq(PayReq req) {
				if (!installed || registered == null) {
					return false;
				}
				sent = req;
				return true;
			}
		};
	}
}
