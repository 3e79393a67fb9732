/*
 * Goods list request for a host and a session; the reply is parsed into LiveShopListResp.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.net.resp.LiveShopListResp;

/** 10037 商品列表 */
public class ShopListRequest extends LiveRequest {

	public ShopListRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * Sends three ids in the order host, foreshow, live; nulls go out as empty strings.
	 */
	public void setParams(String hostId, String foreshowId, String liveId) {
		put("hostId", hostId);
		put("foreshowId", foreshowId);
		put("liveId", liveId);
	}

	@Override
	public String getPath() {
		return "getGoods";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveShopListResp.class;
	}
}
