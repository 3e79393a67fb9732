/*
 * Holds a whole response JSON object and reads its body as a string.
 */
package com.veldania.priritor.net;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** RequestManager 请求的应答：整个 JSON 对象 */
public class HttpResponse {

	public JsonObject json;

	public HttpResponse(JsonObject json) {
		this.json = json;
	}

	/** 支付宝的订单信息串：提交支付（payType 1）应答中字符串形式的 body */
	public String getOrderString() {
		JsonElement body = json.get("body");
		// A missing body, or one that is an object, array or JSON null, gives "" instead of
		// throwing; a number gives its text form.
		return body != null && body.isJsonPrimitive() ? body.getAsString() : "";
	}
}
