/*
 * One tile, carousel or discovery entry read from a JSONObject; newInstanceWithStr copies each
 * field with optString, so a missing key gives "" rather than null.
 */
package com.veldania.priritor.trade.model;

import org.json.JSONObject;

/**
 * 图片格子、轮播和发现列表的一项。type："3" 网页，"4" SRP，"5" 带 md5 的 SRP 页，
 * "6" 带 searchResultItem 的网页，"11" 我的团队。data 为嵌套对象（keyword、srpid）的 JSON 文本。
 */
public class CarouselAdItem {

	public String keyword;
	public String srpid;
	public String type;
	public String url;
	public String md5;
	public String title;
	public String picurl;
	public String data;

	public static CarouselAdItem newInstanceWithStr(JSONObject o) {
		CarouselAdItem item = new CarouselAdItem();
		item.keyword = o.optString("keyword");
		item.srpid = o.optString("srpid");
		item.type = o.optString("type");
		item.url = o.optString("url");
		item.md5 = o.optString("md5");
		item.title = o.optString("title");
		item.picurl = o.optString("picurl");
		// Only data stays null when its key is absent, which lets callers tell no nested object
		// from an empty one.
		item.data = o.has("data") ? o.optString("data") : null;
		return item;
	}
}
