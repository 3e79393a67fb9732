/*
 * Base for every live request. Subclasses fill params through put in setParams and name their path
 * and reply class, and the sender reads all of these back through the getters.
 */
package com.veldania.priritor.live.net.req;

import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.resp.LiveBaseResp;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 直播接口请求：请求码、回调、参数、接口路径和回复类型，由 HttpManager 发送
 */
public abstract class LiveRequest {
	private final int requestCode;
	private final LiveHttpCallback callback;
	/**
	 * LinkedHashMap keeps insertion order, so parameters go out in the order setParams added them.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	protected LiveRequest(int requestCode, LiveHttpCallback callback) {
		this.requestCode = requestCode;
		this.callback = callback;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public LiveHttpCallback getCallback() {
		return callback;
	}

	public Map<String, String> getParams() {
		return params;
	}

	protected void put(String key, Object value) {
		// String.valueOf turns 20 into "20"; null becomes an empty string rather than "null".
		params.put(key, value == null ? "" : String.valueOf(value));
	}

	/** 接口路径，相对于直播接口地址 */
	public abstract String getPath();

	public abstract Class<? extends LiveBaseResp> getRespClass();
}
