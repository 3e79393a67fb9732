package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Stand-in for the WeChat SDK's factory (a billing service, not rebuilt here). Its API reports WeChat as not
 * installed and sends nothing, unless a test has called answerInstalled(true); then sendReq keeps the request
 * as sent and, as WeChat does, opens the app's <package>.wxapi.WXPayEntryActivity with the result: cancelled
 * by the user, or paid if the test has called answerPaid(true).
 */
public class WXAPIFactory {

	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static volatile boolean installed;
	private static volatile boolean paid;
	/** The last request sent through an installed WeChat. */
	public static volatile PayReq sent;

	/** For tests only: whether WeChat counts as installed. */
	public static void answerInstalled(boolean answer) {
		installed = answer;
	}

	/** For tests only: whether a payment sent through an installed WeChat comes back paid. */
	public static void answerPaid(boolean answer) {
		paid = answer;
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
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
				context.startActivity(new Intent().setClassName(context, context.getPackageName()
						+ ".wxapi.WXPayEntryActivity").putExtra(ERR_CODE,
						paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
