/*
 * Holds the parsed JsonObject of a response body; CRequestProcess puts one on the request when a
 * call succeeds.
 */
package com.veldania.priritor.net;

import com.google.gson.JsonObject;

/**
 * JSON 应答：解析后的应答体。
 */
public class HttpJsonResponse {

	public JsonObject json;

	public HttpJsonResponse(JsonObject json) {
		this.json = json;
	}
}
