/*
 * Serves two calls, chosen by request id. 250009 posts to pay/cancel with the order number from
 * setOutTradeNo; any other id posts to pay/submit with the fields from setParams.
 */
package payrequest;

import network.HttpRequest;
import network.RequestManager;

/** 250008 提交支付（余额、积分加第三方），250009 取消订单 */
public class PayOrderRequest extends HttpRequest {

	public PayOrderRequest(int requestId, Callback callback) {
		super(requestId, callback);
	}

	/** 取消订单（250009）的订单号 */
	public void setOutTradeNo(String outTradeNo) {
		params.put("out_trade_no", outTradeNo);
	}

	/** 提交支付（250008）；第三方金额支付宝以元、微信以分计 */
	public void setParams(String totalFee, String payType, String body, String balance, String integral,
			String usableIntegrate, String outTradeNo, String thirdPartyAmount, String subject, String unused,
			String payPassword, String imageUrl, int payGoodsType, String payGoodsId, String memberType) {
		params.put("total_fee", totalFee);
		params.put("pay_type", payType);
		params.put("body", body);
		params.put("balance", balance);
		params.put("integral", integral);
		params.put("usable_integrate", usableIntegrate);
		// The order number goes under goods_trade_no here, while setOutTradeNo uses out_trade_no.
		params.put("goods_trade_no", outTradeNo);
		params.put("third_amount", thirdPartyAmount);
		params.put("subject", subject);
		params.put("pay_password", payPassword);
		params.put("image", imageUrl);
		// pay_goods_type is the only int field and is sent as its decimal string.
		params.put("pay_goods_type", String.valueOf(payGoodsType));
		params.put("pay_goods_id", payGoodsId);
		params.put("member_type", memberType);
	}

	@Override
	protected String getUrl() {
		return RequestManager.HOST + (getRequestId() == 250009 ? "pay/cancel" : "pay/submit");
	}
}
