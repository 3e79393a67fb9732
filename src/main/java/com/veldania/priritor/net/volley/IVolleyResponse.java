/*
 * Callbacks for one request: onHttpStart first, then exactly one of onHttpResponse or onHttpError.
 */
package com.veldania.priritor.net.volley;

/**
 * CRequestProcess 的回调，都在主线程上调用。
 */
public interface IVolleyResponse {

	void onHttpStart(CVolleyRequest request);

	void onHttpResponse(CVolleyRequest request);

	void onHttpError(CVolleyRequest request);
}
