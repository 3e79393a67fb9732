/*
 * Pages through a session's viewers twenty at a time. The reply is LiveViewerResp, whose hasMore
 * says whether to ask again.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.net.resp.LiveViewerResp;

/** 10016 观众列表，maxId 之后的一页 */
public class ViewerListRequest extends LiveRequest {
	public static final int PAGE_SIZE = 20;

	public ViewerListRequest(int requestCode, LiveHttpCallback callback) {
		super(requestCode, callback);
	}

	public void setParams(String liveId, String hostId, int roomNum, String maxId) {
		put("liveId", liveId);
		put("hostId", hostId);
		put("roomNum", roomNum);
		put("maxId", maxId);
		// Always sent as "20". roomNum is converted the same way, so 1203 becomes "1203".
		put("pageSize", PAGE_SIZE);
	}

	@Override
	public String getPath() {
		return "getViewers";
	}

	@Override
	public Class<? extends LiveBaseResp> getRespClass() {
		return LiveViewerResp.class;
	}
}
