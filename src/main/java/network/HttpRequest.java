/*
 * Base of each backend request. Subclasses fill params and supply getUrl; RequestManager posts
 * params as a form, stores the parsed reply in response and calls callback.
 */
package network;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一个后台请求：编号、表单参数、回调与解析后的应答。地址和参数由子类给出。
 */
public abstract class HttpRequest {

	/** 请求结果的回调，在主线程调用 */
	public interface Callback {
		void onHttpResponse(HttpRequest request);

		void onHttpError(HttpRequest request);
	}

	private final int requestId;
	final Callback callback;
	Object response;
	/**
	 * LinkedHashMap keeps insertion order, so form fields go out in the order they were put.
	 */
	protected final Map<String, String> params = new LinkedHashMap<String, String>();

	protected HttpRequest(int requestId, Callback callback) {
		this.requestId = requestId;
		this.callback = callback;
	}

	public int getRequestId() {
		return requestId;
	}

	/** 应答（com.veldania.priritor.net.HttpResponse），出错时为 null */
	public Object getResponse() {
		return response;
	}

	/** 请求地址 */
	protected abstract String getUrl();
}
