/*
 * Sends the string from setPayResult as the single form field result to pay/verify.
 */
package payrequest;

import network.HttpRequest;
import network.RequestManager;

/** 250005 支付宝同步结果交服务端验证 */
public class VerifyPayRequest extends HttpRequest {

	public VerifyPayRequest(int requestId, Callback callback) {
		super(requestId, callback);
	}

	public void setPayResult(String result) {
		params.put("result", result);
	}

	@Override
	protected String getUrl() {
		return RequestManager.HOST + "pay/verify";
	}
}
