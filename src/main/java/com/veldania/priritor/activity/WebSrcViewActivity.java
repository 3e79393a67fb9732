/*
 * Creates a WebView in code with JavaScript on and a plain WebViewClient, then loads the sourceUrl
 * extra when present.
 */
package com.veldania.priritor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 网页页：WebView 打开 extra "sourceUrl" 给的地址。
 */
public class WebSrcViewActivity extends Activity {

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Keeps link navigation inside this WebView instead of handing it to a browser app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("sourceUrl");
		// Without the extra the page stays blank.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
