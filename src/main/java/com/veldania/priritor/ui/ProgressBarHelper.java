/*
 * Switches one loading panel between its spinner state and a network-error text. goneLoading reads
 * the spinner's visibility to tell which of the two is showing.
 */
package com.veldania.priritor.ui;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldania.jlqnzs.R;

/** 页面加载区：加载中、网络错误、隐藏。可在任意线程调用，界面改动交给主线程 */
public class ProgressBarHelper {

	private final View loadingView;

	public ProgressBarHelper(View loadingView) {
		this.loadingView = loadingView;
	}

	public void showNetError() {
		// Shows the panel, hides the spinner and replaces the text. From then on the hidden
		// spinner marks the panel as being in the error state.
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				loadingView.setVisibility(View.VISIBLE);
				((ProgressBar) loadingView.findViewById(R.id.pb_data_loading)).setVisibility(View.GONE);
				((TextView) loadingView.findViewById(R.id.tv_data_loading)).setText(R.string.data_net_error);
			}
		});
	}

	/** 只收起加载中；已显示的网络错误留着 */
	public void goneLoading() {
		loadingView.post(new Runnable() {
			@Override
			public void run() {
				// The spinner's visibility tells the two states apart. After showNetError it is
				// GONE, so this check leaves the error text on screen.
				if (loadingView.findViewById(R.id.pb_data_loading).getVisibility() == View.VISIBLE) {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
	}
}
