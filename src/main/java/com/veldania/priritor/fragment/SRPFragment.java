/*
 * Base for navigation pages: once the activity exists it checks connectivity, then either lets the
 * subclass load its data or reports a network error through onHttpError. The page's NavigationBar
 * is saved in the instance state under "nav".
 */
package com.veldania.priritor.fragment;

import android.app.Fragment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.veldania.priritor.module.NavigationBar;
import com.veldania.priritor.ui.ProgressBarHelper;

/** 导航页的基类：页面由 nav 给出，没有网络时显示网络错误 */
public abstract class SRPFragment extends Fragment {

	protected NavigationBar nav;
	protected ProgressBarHelper pbHelper;

	public SRPFragment() {
	}

	public SRPFragment(Context context, NavigationBar nav) {
		this.nav = nav;
	}

	protected abstract void inits(View view);

	public abstract void loadData();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing network, or one that is not yet connected, takes the error path, and loadData
		// is not called.
		if (info != null && info.isConnected()) {
			loadData();
		} else {
			// The error is keyed by the page's URL from nav and carries a NETWORK_ERROR status
			// that the subclass can show.
			onHttpError(nav.url(), new AjaxStatus(AjaxStatus.NETWORK_ERROR, "network error"));
		}
	}

	/** 加载失败，子类显示错误状态 */
	public void onHttpError(String methodName, AjaxStatus status) {
	}

	protected void createPBHelper(View loadingView, NavigationBar nav) {
		pbHelper = new ProgressBarHelper(loadingView);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("nav", nav);
	}
}
