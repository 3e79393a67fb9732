/*
 * Balance request for one user id; the reply is parsed into LiveMySybCount, whose count is a
 * float.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.net.resp.LiveMySybCount;

/** 10023 钻石余额 */
public class MySybCountRequest extends LiveRequest {

	public MySybCountRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * A null id is sent as an empty string.
	 */
	public void setParams(String userId) {
		put("userId", userId);
	}

	@Override
	public String getPath() {
		return "getSybCount";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveMySybCount.class;
	}
}
