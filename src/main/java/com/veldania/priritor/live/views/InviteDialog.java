/*
 * A dialog in live_dialog_style whose whole content is a WebView filling the window; it loads the
 * given URL when built and closes on a touch outside.
 */
package com.veldania.priritor.live.views;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veldania.priritor.live.R;

/** 邀请排行：显示 H5 页面 */
public class InviteDialog extends Dialog {
	public InviteDialog(Context context, String url) {
		super(context, R.style.live_dialog_style);
		WebView webView = new WebView(context);
		setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setCanceledOnTouchOutside(true);
		webView.loadUrl(url);
	}
}
