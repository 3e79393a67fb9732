/*
 * A mutable request filled by the caller and read by CRequestProcess, which writes the response
 * slot from a background thread once a call succeeds.
 */
package com.veldania.priritor.net.volley;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：地址、方法（0 GET，1 POST 表单）、参数和回调；应答由 CRequestProcess 放入。
 */
public class CVolleyRequest {

	private String url;
	/**
	 * 0 by default, so a request is a GET unless set to 1.
	 */
	private int mMethod;
	/**
	 * Insertion order is the order params are sent; adding a key again replaces its value but
	 * keeps its first position.
	 */
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private IVolleyResponse callBack;
	private Object response;

	public void addParams(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		return params;
	}

	public void setmMethod(int method) {
		mMethod = method;
	}

	public int getmMethod() {
		return mMethod;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setCallBack(IVolleyResponse callBack) {
		this.callBack = callBack;
	}

	public IVolleyResponse getCallBack() {
		return callBack;
	}

	public void setResponse(Object response) {
		this.response = response;
	}

	/** 成功时为 HttpJsonResponse */
	public Object getResponse() {
		return response;
	}
}
