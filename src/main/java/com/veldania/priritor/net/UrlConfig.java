package com.veldania.priritor.net;

/**
 * 网页地址（主机 api.example）。
 */
public class UrlConfig {

	/** 内容详情页，已带查询串，调用方再接 "&keyword=…" */
	public static String urlContent = "http://api.example/content/detail?from=trade";
	/** 订单详情页，不带查询串 */
	public static String orderDetail = "http://api.example/pay/orderDetail";
	/** 支付密码设置页 */
	public static String SecurityCenter = "http://api.example/pay/securityCenter";
	/** 首页网页 */
	public static String tradeHome = "http://api.example/trade/home";
}
