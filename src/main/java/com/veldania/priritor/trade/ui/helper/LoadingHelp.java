/*
 * Owns an overlay's visibility. The constructor sets the starting state and registers itself as
 * the overlay's click handler.
 */
package com.veldania.priritor.trade.ui.helper;

import android.view.View;

/**
 * 加载遮罩（id load_root）：onLoading 显示，dismiss 隐藏；出错后点击遮罩交给 LoadingClickListener 重试。
 */
public class LoadingHelp implements View.OnClickListener {

	public interface LoadingClickListener {
		public void onLoadFromError(LoadingHelp loadingHelp);
	}

	private View loadRoot;
	private LoadingClickListener listener;

	/** show 为 true 时立即显示加载 */
	public LoadingHelp(View loadRoot, LoadingClickListener listener, boolean show) {
		this.loadRoot = loadRoot;
		this.listener = listener;
		loadRoot.setOnClickListener(this);
		if (show) {
			onLoading();
		} else {
			dismiss();
		}
	}

	public void onLoading() {
		loadRoot.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		loadRoot.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onLoadFromError(this);
		}
	}
}
