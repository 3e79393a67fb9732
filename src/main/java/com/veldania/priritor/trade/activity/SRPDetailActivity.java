/*
 * Shows a full-screen WebView with JavaScript on and loads the URL from the extra named
 * "SRPDetailActivity".
 */
package com.veldania.priritor.trade.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 首页资讯详情：打开 extra "SRPDetailActivity" 给出的地址 */
public class SRPDetailActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("SRPDetailActivity"));
	}
}
