/*
 * Sends a CVolleyRequest on a shared pool of daemon threads and reports back on the main thread
 * through a Handler. doRequest posts onHttpStart, runs send in the background, stores the parsed
 * JsonObject on the request and posts onHttpResponse, or posts onHttpError on any exception. send
 * URL-encodes the params, adds them to the URL for GET or writes them as the body for POST, and
 * returns the body only for status 200. The constructor ignores its arguments.
 */
package com.veldania.priritor.net.volley;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.veldania.priritor.net.HttpJsonResponse;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 用 HttpURLConnection 在后台线程发请求（1 为 POST 表单，其余为 GET），在主线程回调：
 * 先 onHttpStart，再 onHttpResponse（应答为 HttpJsonResponse）或 onHttpError（网络错误、
 * 非 200 或应答不是 JSON 对象）。
 */
public class CRequestProcess {

	/**
	 * A cached pool makes threads as needed and reuses idle ones; each is named CRequestProcess
	 * and marked daemon.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "CRequestProcess");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so every callback runs on the UI thread whatever thread calls
	 * doRequest.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public CRequestProcess(Context context, String tag) {
	}

	public void doRequest(final CVolleyRequest request) {
		final IVolleyResponse callBack = request.getCallBack();
		// The start callback is posted before the background task is queued, and both posts go
		// through the same queue, so start always arrives before the result.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onHttpStart(request);
				}
			}
		});
		executor.execute(new Runnable() {
			@Override
			public void run() {
				boolean ok;
				try {
					request.setResponse(new HttpJsonResponse(
							JsonParser.parseString(send(request)).getAsJsonObject()));
					ok = true;
				} catch (Exception e) {
					ok = false;
				}
				// Copied to a final local so the posted runnable can read it.
				final boolean success = ok;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// With no callback the request is still sent, but nobody is told the
						// result.
						if (callBack == null) {
							return;
						}
						if (success) {
							callBack.onHttpResponse(request);
						} else {
							callBack.onHttpError(request);
						}
					}
				});
			}
		});
	}

	private static String send(CVolleyRequest request) throws Exception {
		StringBuilder form = new StringBuilder();
		// Params keep insertion order and null values go as empty: a=1 and b="x y" give a=1&b=x+y.
		for (Map.Entry<String, String> e : request.getParams().entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		boolean post = request.getmMethod() == 1;
		String url = request.getUrl();
		if (!post && form.length() > 0) {
			// GET adds with & when the URL already has a query: p?x=1 plus a=1 gives p?x=1&a=1.
			url += (url.contains("?") ? "&" : "?") + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// 10 s for connect and 10 s for each read, so a stalled server ends in onHttpError.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		if (post) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			try {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			} finally {
				out.close();
			}
		}
		try {
			// Any status but 200, other 2xx codes included, throws and so is reported as an error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				// Reads to the end of the stream; the body is decoded as UTF-8 whatever charset
				// the server declares.
				for (int n; (n = in.read(buf)) > 0;) {
					body.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			// Runs even when the status check throws.
			conn.disconnect();
		}
	}
}
