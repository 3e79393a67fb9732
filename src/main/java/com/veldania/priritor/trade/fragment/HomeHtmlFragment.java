/*
 * Shows the navigation entry's URL in a WebView and acts as its JavaScript bridge: through the
 * bridge methods the page can hide the loading indicator or open an article screen, and links to
 * other hosts are sent to that same article screen. Most bridge methods here do nothing.
 */
package com.veldania.priritor.trade.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.androidquery.callback.AjaxStatus;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.fragment.SRPFragment;
import com.veldania.priritor.module.NavigationBar;
import com.veldania.priritor.trade.activity.SRPDetailActivity;
import com.veldania.priritor.trade.common.HomeFragmentFactory;
import com.veldania.priritor.trade.net.HomeJSInterface;
import com.veldania.priritor.trade.ui.helper.IntentHelper;

import java.util.List;

@SuppressLint("ValidFragment")
public class HomeHtmlFragment extends SRPFragment implements HomeJSInterface {

	private WebView photo_webview;
	public List<String> imageUrls;

	public HomeHtmlFragment(Context context, NavigationBar nav) {
		super(context, nav);
	}

	public HomeHtmlFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// On recreation, nav is taken from the saved state under the key nav, replacing any value
		// the constructor set.
		if (savedInstanceState != null) {
			nav = (NavigationBar) savedInstanceState.getSerializable("nav");
		}

		View root = inflater.inflate(R.layout.trade_home_html, container, false);
		inits(root);
		return root;
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		// The page loads only after inits has created the WebView and the loading helper, because
		// its callbacks use pbHelper.
		if (photo_webview != null)
			photo_webview.loadUrl(nav.url());
	}

	@Override
	protected void inits(View view) {
		photo_webview = (WebView) view.findViewById(R.id.webview);
		initWebView();
		createPBHelper(view.findViewById(R.id.ll_data_loading), nav);
	}

	@Override
	public void onHttpError(String methodName, AjaxStatus status) {
		pbHelper.showNetError();
	}

	private void initWebView() {
		WebSettings webSettings = photo_webview.getSettings();
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setJavaScriptEnabled(true);

		photo_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(
				true);
		photo_webview.getSettings().setAllowFileAccess(false);
		photo_webview.getSettings().setSaveFormData(true);
		photo_webview.getSettings().setLoadsImagesAutomatically(true);
		// The page's scripts reach this fragment's HomeJSInterface methods through the global
		// object syh.
		photo_webview.addJavascriptInterface(this, "syh");
		photo_webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				 // Hides the loading view each time a page finishes, including pages the WebView
				 // navigates to later.
				 pbHelper.goneLoading();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 桥 syh 只给首页的主机：别处的页面在没有桥的资讯页打开
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(nav.url()).getHost())) {
					// Returning false lets the WebView load a same-host URL itself, so the bridge
					// stays available to that page.
					return false;
				}
				// Other hosts open in SRPDetailActivity, and the WebView stays on its current
				// page.
				redirectSrpNews(null, url);
				return true;
			}
		});
	}

	@Override
	public void redirectAd(String igid, String ad_id) {
	}

	@Override
	public void redirectProduct(String igid, String pro_id) {

	}

	@Override
	public void redirectProductCate(String igid, String cate_id) {

	}

	@Override
	public void redirectNews(String igid, String news_id) {

		// Both outcomes do nothing: on the tea home this returns early, and otherwise the method
		// simply ends.
		if (HomeFragmentFactory.isTeaHome()) {
			return;
		}
	}

	@Override
	public void redirectNewsSec(String igid, String sec_id) {
	}

	@Override
	public void loadingFinished() {
		pbHelper.goneLoading();
	}

	@Override
	public void redirectSrpNews(String igid, String urlstr) {
		Intent srpIntent = new Intent(getActivity(), SRPDetailActivity.class);
		// The target URL travels under the extra key SRPDetailActivity; a null igid is accepted
		// because it is not used here.
		srpIntent.putExtra("SRPDetailActivity", urlstr);
		IntentHelper.startActivityWithAnim(getActivity(), srpIntent);
	}

	@Override
	public void redirectMembers(String kw, String igid) {

	}

}
