/*
 * Immutable pair passed to both callback methods. Check getData for null before reading
 * headStatus, and use the request code to tell requests apart.
 */
package com.veldania.priritor.live.net;

import com.veldania.priritor.live.net.resp.LiveBaseResp;

/** 一次直播接口请求的结果：请求码和解析出的回复（网络错误时为 null） */
public class LiveResponse {
	private final int requestCode;
	private final LiveBaseResp data;

	public LiveResponse(int requestCode, LiveBaseResp data) {
		this.requestCode = requestCode;
		this.data = data;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public LiveBaseResp getData() {
		return data;
	}
}
