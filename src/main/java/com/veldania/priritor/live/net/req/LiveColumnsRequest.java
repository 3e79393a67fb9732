/*
 * Asks for a session's columns by foreshowId and liveId and parses the reply into LiveColumnsResp,
 * whose list is created empty.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.net.resp.LiveColumnsResp;

/** 10042 栏目 */
public class LiveColumnsRequest extends LiveRequest {

	public LiveColumnsRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * Either id may be null; it is then sent as an empty string.
	 */
	public void setParams(String foreshowId, String liveId) {
		put("foreshowId", foreshowId);
		put("liveId", liveId);
	}

	@Override
	public String getPath() {
		return "getColumns";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveColumnsResp.class;
	}
}
