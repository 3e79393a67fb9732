/*
 * Sends live API requests as URL-encoded form POSTs, queued on one daemon worker so they run in
 * send order and never in parallel. The body is parsed with Gson into the request's response
 * class, wrapped in a LiveResponse with the request code, and posted to the main looper. A network
 * error, JSON error or non-200 headStatus all take the error path.
 */
package livepresenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.veldania.priritor.live.model.MySelfInfo;
import com.veldania.priritor.live.net.LiveResponse;
import com.veldania.priritor.live.net.req.LiveRequest;
import com.veldania.priritor.live.net.resp.LiveBaseResp;
import com.veldania.priritor.live.utils.ServerEnvUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 直播接口：在后台线程 POST 表单，回复按请求的类型解析，回调总在主线程。
 * headStatus 200 调 onHttpResponse，其他状态和网络错误调 onHttpError（网络错误时 data 为 null）
 */
public class HttpManager {
	private static final HttpManager instance = new HttpManager();
	/**
	 * One daemon thread: requests run strictly in order, a slow one delays those behind it, and
	 * the thread does not keep the process from exiting.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "live-http");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Bound to the main looper, so every callback runs on the UI thread, whichever thread called
	 * send.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Gson gson = new Gson();

	public static HttpManager getInstance() {
		return instance;
	}

	public void send(Context context, final LiveRequest request) {
		// The host and uid are read on the calling thread at send time, so a later account switch
		// does not change a request already queued.
		final String url = ServerEnvUtil.getApiHost(context) + "payliveapp/api/" + request.getPath();
		final String uid = MySelfInfo.getInstance().getId();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				LiveBaseResp data = null;
				// Any failure in encoding, connecting, reading or parsing ends with data set to
				// null.
				try {
					data = gson.fromJson(post(url, request.getParams(), uid), request.getRespClass());
				} catch (Exception e) {
					data = null;
				}
				final LiveResponse response = new LiveResponse(request.getRequestCode(), data);
				// Success needs both a parsed body and headStatus 200. A body with headStatus 500
				// goes to onHttpError with its data attached.
				final boolean ok = data != null && data.getHeadStatus() == 200;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A request without a callback is still sent, and only its result is
						// dropped.
						if (request.getCallback() == null) {
							return;
						}
						if (ok) {
							request.getCallback().onHttpResponse(response);
						} else {
							request.getCallback().onHttpError(response);
						}
					}
				});
			}
		});
	}

	/** 每个请求都带上当前用户 uid */
	private static String post(String url, Map<String, String> params, String uid) throws Exception {
		// uid is always the first field, sent as empty when null. With uid 42 and one param a = "b
		// c", the body is uid=42&a=b+c. A null param value makes URLEncoder throw, which send
		// turns into an error callback.
		StringBuilder body = new StringBuilder("uid=").append(URLEncoder.encode(uid == null ? "" : uid, "UTF-8"));
		for (Map.Entry<String, String> e : params.entrySet()) {
			body.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// A stalled server holds the single worker until one of these 10-second timeouts fires,
		// delaying every queued request.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		// Status 400 and above reads the error stream, so an error body still reaches Gson and can
		// carry its own headStatus.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// With a 4096-byte buffer, read returns at least one byte or -1 at the end, so the loop
		// stops only at end of stream.
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The reply is decoded as UTF-8, whatever charset the server declares.
		return bytes.toString("UTF-8");
	}
}
