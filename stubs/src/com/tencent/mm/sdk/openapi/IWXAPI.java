package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;

/** Stand-in for the WeChat SDK's API handle (a billing service, not rebuilt here). */
public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(PayReq req);

	/** Hands the result that WeChat brought back in an intent to the handler. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
