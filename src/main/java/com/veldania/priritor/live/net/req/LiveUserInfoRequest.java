/*
 * Asks whether the current user follows another user in a given session; LiveUserInfoResp carries
 * the answer as isFollow.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.net.resp.LiveUserInfoResp;

/** 10019 我是否关注了某人 */
public class LiveUserInfoRequest extends LiveRequest {

	public LiveUserInfoRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * myUserId is the asking user, and userId is the user being checked.
	 */
	public void setParams(String myUserId, String userId, String liveId) {
		put("myUserId", myUserId);
		put("userId", userId);
		put("liveId", liveId);
	}

	@Override
	public String getPath() {
		return "getUserInfo";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveUserInfoResp.class;
	}
}
