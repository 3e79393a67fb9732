/*
 * Ticket purchase request. Nine string fields go into the parameter map in the order they are set,
 * and the reply is parsed only as the common head status.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;

/** 1007 用钻石购买直播票 */
public class BuyTicketRequest extends LiveRequest {

	public BuyTicketRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * A null argument is sent as an empty string, because put turns null into "".
	 */
	public void setParams(String nickname, String subject, String fee, String payType,
			String productId, String body, String userId, String inviter, String appAccount) {
		put("nickname", nickname);
		put("subject", subject);
		put("fee", fee);
		put("payType", payType);
		put("productId", productId);
		put("body", body);
		put("userId", userId);
		put("inviter", inviter);
		put("appAccount", appAccount);
	}

	@Override
	public String getPath() {
		return "buyTicket";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveBaseResp.class;
	}
}
