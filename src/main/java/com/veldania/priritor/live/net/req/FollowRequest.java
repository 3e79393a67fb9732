/*
 * Follow request carrying the caller's id and the target's id. Only the common head status is read
 * back, so success is a headStatus of 200.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;

/** 10020 关注某人 */
public class FollowRequest extends LiveRequest {

	public FollowRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	public void setParams(String myUserId, String userId) {
		put("myUserId", myUserId);
		put("userId", userId);
	}

	@Override
	public String getPath() {
		return "follow";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveBaseResp.class;
	}
}
