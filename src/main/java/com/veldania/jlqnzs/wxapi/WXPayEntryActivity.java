/*
 * Handles the payment SDK's result intent in onCreate, which routes it to onResp, and finishes
 * immediately. onResp works on the MixPayActivity still open through its static _instance: on
 * failure it shows a toast and leaves the page as it is; on success it sets the static
 * order-finished flag, then either opens the order detail web page or calls setPaySuccess, and
 * finishes the payment page.
 */
package com.veldania.jlqnzs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.payment.activity.MixPayActivity;
import com.veldania.priritor.ydypt.activity.CheckPayActivity;

/**
 * 微信支付后微信回到这里，把结果交给仍打开的混合支付页：成功时商城商品打开订单详情，其他商品返回支付成功；
 * 未成功时留在支付页，离开时取消订单。
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
		finish();
	}

	public void onResp(BaseResp resp) {
		MixPayActivity page = MixPayActivity._instance;
		// With no payment page open, the result is dropped, failures included, so no toast
		// appears.
		if (page == null) {
			return;
		}
		if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
			Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			return;
		}
		MixPayActivity.ifOrderFinish = true;
		// Goods type 0 opens the order detail page built from the out_trade_no held on
		// CheckPayActivity; any other type calls setPaySuccess.
		if (page.getPayGoodsType() == 0) {
			Intent orderIntent = new Intent(page, WebSrcViewActivity.class);
			orderIntent.putExtra("sourceUrl", UrlConfig.orderDetail + "?flag=1&out_trade_no="
					+ CheckPayActivity.out_trade_no);
			orderIntent.putExtra("page_type", "interactWeb");
			// Started from the payment page's context, since this activity has already finished by
			// then.
			page.startActivity(orderIntent);
		} else {
			page.setPaySuccess();
		}
		page.finish();
	}
}
