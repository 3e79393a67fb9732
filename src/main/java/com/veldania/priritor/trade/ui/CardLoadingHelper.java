/*
 * Toggles a loading overlay's visibility and mirrors it in isLoading, so callers can test whether
 * a load is in progress. isLoading starts from the overlay's visibility in the inflated layout.
 */
package com.veldania.priritor.trade.ui;

import android.content.Context;
import android.view.View;

/**
 * 卡片式的加载遮罩（布局 trade_card_loading，id load_root_card）。
 */
public class CardLoadingHelper {

	private final View loadRoot;
	public boolean isLoading;

	/** 首个状态取自放它的布局（可见即加载中），show 不改变它 */
	public CardLoadingHelper(Context context, View loadRoot, boolean show) {
		this.loadRoot = loadRoot;
		isLoading = loadRoot.getVisibility() == View.VISIBLE;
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
