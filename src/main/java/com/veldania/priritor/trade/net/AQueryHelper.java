package com.veldania.priritor.trade.net;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.File;
import java.util.Map;

/**
 * 用 AQuery 请求，应答写入缓存文件，然后按名字调用 handler 的公开方法
 * (String url, File cacheFile, AjaxStatus status)（强引用，handler 可以是无人持有的临时对象）；
 * 失败时也调用，状态码不是 200。
 * 带 params 时为 POST，否则为 GET；callback 为空时不回调。
 * 设置了 http.proxyHost/http.proxyPort 时交给 AQuery 的代理。
 */
public class AQueryHelper {

	public static void loadOrHistoryData(AQuery aq, String url, Map<String, Object> params, Object handler,
			String callback, boolean flag) {
		AjaxCallback<File> cb = new AjaxCallback<File>();
		cb.url(url).type(File.class);
		if (params != null) {
			cb.params(params);
		}
		if (handler != null && callback != null && callback.length() > 0) {
			cb.handler(handler, callback);
		}
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyHost != null && proxyPort != null) {
			cb.proxy(proxyHost, Integer.parseInt(proxyPort));
		}
		aq.ajax(cb);
	}

	public static void loadOrHistoryData(AQuery aq, String url, Object handler, String callback, boolean flag) {
		loadOrHistoryData(aq, url, null, handler, callback, flag);
	}
}
