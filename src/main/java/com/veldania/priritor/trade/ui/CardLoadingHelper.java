package com.veldania.priritor.trade.ui;

import android.content.Context;
import android.view.View;

/**
 * 卡片式的加载遮罩（布局 trade_card_loading，id load_root_card）。
 */
public class CardLoadingHelper {

	private final View loadRoot;
	public boolean isLoading;

	/** show 为 true 时立即显示加载 */
	public CardLoadingHelper(Context context, View loadRoot, boolean show) {
		this.loadRoot = loadRoot;
		if (show) {
			showLoading();
		} else {
			goneLoading();
		}
	}

	public void showLoading() {
		isLoading = true;
		loadRoot.setVisibility(View.VISIBLE);
	}

	public void goneLoading() {
		isLoading = false;
		loadRoot.setVisibility(View.GONE);
	}
}
