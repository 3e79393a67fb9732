package com.amap.api.location;

import org.json.JSONObject;

/**
 * 天气查询的回调，在主线程调用。
 */
public interface AMapLocalWeatherListener {
	/** data为服务端返回的天气（pm25、WS、weather、tempMin、tempMax），查询失败时为null */
	void onWeatherSearched(int type, JSONObject data);
}
