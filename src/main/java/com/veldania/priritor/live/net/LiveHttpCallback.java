/*
 * Receives each live request's outcome: one method for success and one for failure.
 */
package com.veldania.priritor.live.net;

/** 直播接口的回调，在主线程 */
public interface LiveHttpCallback {
	void onHttpResponse(LiveResponse response);

	void onHttpError(LiveResponse response);
}
