/*
 * Room information request keyed by foreshowId, with the inviter passed along. The reply is
 * LiveGetRoomInfo, holding the session record and the host.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.net.resp.LiveGetRoomInfo;

/** 1005 房间信息 */
public class RoomInfoRequest extends LiveRequest {

	public RoomInfoRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	/**
	 * Null values are sent as empty strings.
	 */
	public void setParams(String foreshowId, String inviter) {
		put("foreshowId", foreshowId);
		put("inviter", inviter);
	}

	@Override
	public String getPath() {
		return "getRoomInfo";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveGetRoomInfo.class;
	}
}
