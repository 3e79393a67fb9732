/*
 * Base for the home screen's bottom tabs: it keeps the host activity once attached and gives an
 * empty refresh and empty network callbacks, so each subclass overrides only what it uses.
 */
package com.veldania.priritor.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.veldania.priritor.net.volley.CVolleyRequest;
import com.veldania.priritor.net.volley.IVolleyResponse;

/**
 * 首页底部各标签页的基类。
 */
public abstract class BaseTabFragment extends Fragment implements IVolleyResponse {

	/**
	 * Stays null until onAttach runs, so read it only after the fragment is attached.
	 */
	protected Activity context;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	/** 重新加载本页 */
	public void refresh() {
	}

	@Override
	public void onHttpStart(CVolleyRequest request) {
	}

	@Override
	public void onHttpResponse(CVolleyRequest request) {
	}

	@Override
	public void onHttpError(CVolleyRequest request) {
	}
}
