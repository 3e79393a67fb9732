/*
 * Posts the user id, amount and maximum points to pay/info under the keys userid, amount and
 * max_integrate, through RequestManager.
 */
package payrequest;

import network.HttpRequest;
import network.RequestManager;

/** 250006 支付信息：用户可用的余额、积分、积分兑换比例和可用的支付方式 */
public class PayInfoRequest extends HttpRequest {

	public PayInfoRequest(int requestId, Callback callback) {
		super(requestId, callback);
	}

	public void setParams(String userId, String amount, String maxIntegrate) {
		params.put("userid", userId);
		params.put("amount", amount);
		params.put("max_integrate", maxIntegrate);
	}

	@Override
	protected String getUrl() {
		return RequestManager.HOST + "pay/info";
	}
}
