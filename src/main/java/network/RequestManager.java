/*
 * sendRequest adds the username, runs post on a cached thread pool, parses the body with
 * JsonParser and posts the outcome to the main looper, where response is set before the callback
 * runs. getInstance lazily creates one shared instance under the class lock.
 */
package network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.JsonParser;
import com.veldania.priritor.module.User;
import com.veldania.priritor.net.HttpResponse;
import com.veldania.priritor.utils.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在后台线程以 POST 表单发送请求，应答解析为 HttpResponse 后在主线程交给回调；网络错误或应答不是 JSON 时回调 onHttpError。
 * 每个请求都带上当前登录用户的 username。
 */
public class RequestManager {

	public static final String HOST = "http://api.example/";

	private static RequestManager instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public static synchronized RequestManager getInstance() {
		if (instance == null) {
			instance = new RequestManager();
		}
		return instance;
	}

	public void sendRequest(final HttpRequest request) {
		User user = UserManager.getInstance().getUser();
		// An existing username param is kept, and when no user is present none is added.
		if (user != null && !request.params.containsKey("username")) {
			request.params.put("username", user.userName());
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				HttpResponse response = null;
				// Any exception, such as a timeout, a non-200 status or a body that is not a JSON
				// object, leaves response null and is only logged, so the callback gets
				// onHttpError.
				try {
					response = new HttpResponse(JsonParser.parseString(post(request.getUrl(), request.params))
							.getAsJsonObject());
				} catch (Exception e) {
					Log.w("RequestManager", request.getRequestId() + ": " + e);
				}
				final HttpResponse result = response;
				handler.post(new Runnable() {
					public void run() {
						// response is set on the main thread before either callback, so
						// getResponse returns null inside onHttpError.
						request.response = result;
						if (result != null) {
							request.callback.onHttpResponse(request);
						} else {
							request.callback.onHttpError(request);
						}
					}
				});
			}
		});
	}

	private static String post(String url, Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each give up after 10 seconds and throw, which ends in
		// onHttpError.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new java.io.IOException("HTTP " + conn.getResponseCode());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 at the end of the stream, which ends the loop.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}
}
