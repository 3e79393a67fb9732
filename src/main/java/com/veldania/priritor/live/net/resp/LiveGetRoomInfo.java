/*
 * Room-info reply pairing the session record (LiveInfoJson) with its host (LiveUserInfo).
 */
package com.veldania.priritor.live.net.resp;

import com.veldania.priritor.live.model.LiveInfoJson;
import com.veldania.priritor.live.model.LiveUserInfo;

/** 1005 房间信息 */
public class LiveGetRoomInfo extends LiveBaseResp {
	private LiveInfoJson record;
	private LiveUserInfo host;

	public LiveInfoJson getRecord() { return record; }
	public LiveUserInfo getHost() { return host; }
}
