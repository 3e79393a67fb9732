/*
 * Sends a form POST to the weather endpoint from TradeUrlConfig, with province, city and district
 * as JSON in the params field, reads the reply as UTF-8 JSON and hands its data object to the
 * listener on the main looper. A non-200 reply or any exception gives the listener null instead.
 * The request blocks the calling thread for up to the 10-second connect and read timeouts.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;

import com.veldania.priritor.trade.net.TradeUrlConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 按定位结果的省市区向应用服务端的天气接口查询天气，结果在主线程交给监听。
 */
class WeatherRequester {
	private final Context context;

	WeatherRequester(LocationService service, Context context) {
		this.context = context;
	}

	/** 在调用线程上查询；location为null（还没有带区域编码的定位）时不查询 */
	void request(final int type, final AMapLocalWeatherListener listener, AMapLocation location) {
		// In this case the listener gets no callback at all.
		if (listener == null || location == null) {
			return;
		}
		JSONObject data = null;
		try {
			// Each name is URL-encoded inside the JSON, and the whole JSON is encoded again as the
			// params value, so names are percent-encoded twice in the body.
			String params = "{\"prov\":\"" + enc(location.getProvince()) + "\",\"city\":\"" + enc(location.getCity())
					+ "\",\"county\":\"" + enc(location.getDistrict()) + "\"}";
			String body = "apiname=weather&appid=YOUR_APP_ID&appkey=YOUR_APP_KEY&params=" + enc(params);
			HttpURLConnection conn = (HttpURLConnection) new URL(TradeUrlConfig.TRADE_WEATHER_PATH).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
				// optJSONObject gives null when data is absent or not an object, so the listener
				// sees null then too.
				data = new JSONObject(buf.toString("UTF-8")).optJSONObject("data");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copied to a final local so the posted Runnable can capture it.
		final JSONObject result = data;
		// A new Handler on the main looper delivers the result on the main thread whichever thread
		// ran the request.
		new Handler(context.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onWeatherSearched(type, result);
			}
		});
	}

	private static String enc(String s) throws Exception {
		// Null becomes an empty string, so missing place names are sent empty instead of making
		// encode throw.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
