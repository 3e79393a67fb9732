/*
 * Exercises the home screen's bottom tabs against a local backend. It covers the first tab's web
 * page and its JavaScript bridge, the offline state, which tab survives recreation, and the
 * discover tab's list, routing and cache. It also covers the scanner activity that the discover
 * tab opens. Bridge methods are called from a separate thread, as a web page would call them.
 * Discover tests switch to tab 1 and wait for its five rows before tapping.
 */
package com.veldania.priritor.trade.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.activity.NewHomeActivity;
import com.veldania.priritor.activity.SRPActivity;
import com.veldania.priritor.activity.ScaningActivity;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.ent.util.DensityUtil;
import com.veldania.priritor.login.SignInActivity;
import com.veldania.priritor.module.SearchResultItem;
import com.veldania.priritor.module.User;
import com.veldania.priritor.trade.model.CarouselAdItem;
import com.veldania.priritor.trade.pedometer.activity.MyTeamActivity;
import com.veldania.priritor.utils.SYUserManager;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.scanner.CodeScanner;
import com.veldania.priritor.trade.activity.SRPDetailActivity;
import com.veldania.priritor.trade.net.HomeJSInterface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** 在后台线程调用，如同网页经 JavaScript 桥调用 */
	private static void fromBridge(Runnable call) throws InterruptedException {
		Thread t = new Thread(call);
		t.start();
		// Joining first means the call has returned before idling runs the work it posted to the
		// main thread.
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeTabLoadsThePageWhoseBridgeCallsHideTheLoaderAndOpenNews() throws Exception {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		assertEquals(0, NewHomeActivity.CURRENT_BOTTOM_INDEX);
		WebView web = (WebView) home.findViewById(R.id.webview);
		assertEquals(UrlConfig.tradeHome, shadowOf(web).getLastLoadedUrl());
		View loading = home.findViewById(R.id.ll_data_loading);
		// The loader stays up until the page reports that it is done.
		assertEquals(View.VISIBLE, loading.getVisibility());

		// 网页（来自后端）经 syh 调用 loadingFinished 和 redirectSrpNews
		String page;
		// The page is fetched directly to read the script the backend serves, so the bridge
		// receives the same igid and news URL the page would pass.
		try (InputStream in = new URL(UrlConfig.tradeHome).openStream()) {
			page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(page.contains("syh.loadingFinished()"));
		// Captures the two quoted arguments: a word-character id and a URL without single quotes.
		Matcher m = Pattern.compile("syh\\.redirectSrpNews\\('(\\w+)','([^']+)'\\)").matcher(page);
		assertTrue(m.find());
		final String igid = m.group(1), newsUrl = m.group(2);
		final HomeJSInterface syh = (HomeJSInterface) shadowOf(web).getJavascriptInterface("syh");
		fromBridge(syh::loadingFinished);
		assertEquals(View.GONE, loading.getVisibility());

		fromBridge(() -> syh.redirectSrpNews(igid, newsUrl));
		Intent news = shadowOf(home).getNextStartedActivity();
		assertEquals(SRPDetailActivity.class.getName(), news.getComponent().getClassName());
		SRPDetailActivity detail = Robolectric.buildActivity(SRPDetailActivity.class, news).setup().get();
		// The detail page's web view is the first child of its content frame.
		WebView detailWeb = (WebView) ((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(newsUrl, shadowOf(detailWeb).getLastLoadedUrl());

		// 带桥的首页只走首页的主机，别处的链接在资讯页打开；不读本地文件
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A link on the home's own host returns false, so the WebView loads it itself. A link on
		// any other host starts an activity with the URL in its SRPDetailActivity extra.
		assertFalse(client.shouldOverrideUrlLoading(web, UrlConfig.tradeHome + "?page=2"));
		assertTrue(client.shouldOverrideUrlLoading(web, "http://other.example/a"));
		assertEquals("http://other.example/a", shadowOf(home).getNextStartedActivity().getStringExtra("SRPDetailActivity"));
		assertFalse(web.getSettings().getAllowFileAccess());
	}

	@Test
	public void homeTabWithoutNetworkShowsTheNetError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, finishing the page shows the net error instead of hiding the
		// loader row: only its progress bar goes.
		shadowOf(cm).setActiveNetworkInfo(null);
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		WebView web = (WebView) home.findViewById(R.id.webview);
		shadowOf(web).getWebViewClient().onPageFinished(web, UrlConfig.tradeHome); // 加载失败后也会调用
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ll_data_loading).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.pb_data_loading).getVisibility());
		assertEquals(home.getString(R.string.data_net_error),
				((TextView) home.findViewById(R.id.tv_data_loading)).getText().toString());
	}

	@Test
	public void recreatedHomeShowsOnlyTheTabThatWasCurrent() {
		ActivityController<NewHomeActivity> c = Robolectric.buildActivity(NewHomeActivity.class).setup();
		// Tabs are found by tag. After recreation, exactly one child of the tab content may be
		// shown.
		c.get().findViewById(R.id.home_tab_bar).findViewWithTag(3).performClick();
		NewHomeActivity again = c.recreate().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup tabs = (ViewGroup) again.findViewById(R.id.home_tab_content);
		assertEquals(1, IntStream.range(0, tabs.getChildCount()).filter(i -> tabs.getChildAt(i).isShown()).count());
		assertTrue(again.findViewById(R.id.trade_fragment_bar).isShown()); // the league tab
	}

	private NewHomeActivity openDiscover() throws Exception {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_bar).findViewWithTag(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) home.findViewById(R.id.discover_list);
		// Five rows means the reply, or the cached list, has been applied.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals(1, NewHomeActivity.CURRENT_BOTTOM_INDEX);
		return home;
	}

	private long discoverRequests() {
		// Only circleImage requests with flag 3 count, so other home requests leave the totals
		// alone.
		return backend.requests.stream().filter(r -> r.path.equals("/league/circleImage") && "3".equals(r.param("flag")))
				.count();
	}

	@Test
	public void discoverTabListsFlag3OfTheCircleImagesAndItsScanRowOpensTheScannerOncePerDoubleTap() throws Exception {
		NewHomeActivity home = openDiscover();
		assertEquals(1, discoverRequests());
		ListView list = (ListView) home.findViewById(R.id.discover_list);
		assertEquals("身边的活动", ((CarouselAdItem) list.getAdapter().getItem(0)).title);
		// The list is sized to fit all five rows of 51 dp.
		assertEquals(5 * DensityUtil.dip2px(home, 51), list.getLayoutParams().height);
		assertEquals(DensityUtil.dip2px(home, 51), list.getChildAt(0).getHeight());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("身边的活动", ((TextView) row.findViewById(R.id.txt_discover_title)).getText().toString());

		View scan = home.findViewById(R.id.discover_event);
		scan.performClick();
		// A second click 100 ms after the first starts nothing more, so only one scanner intent is
		// queued.
		Thread.sleep(100);
		scan.performClick();
		assertEquals(ScaningActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	private static Intent tap(NewHomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.discover_list);
		// The position serves as both child index and item position, which works because all five
		// rows are laid out.
		list.performItemClick(list.getChildAt(position), position, 0);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void discoverItemsRouteByType() throws Exception {
		NewHomeActivity home = openDiscover();
		Intent web = tap(home, 0); // 6：带 searchResultItem 的网页
		assertEquals(WebSrcViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example/content/detail?from=trade&keyword=青年之声&srpId=76b05d143bf282e81b5c69a50ce2033a"
				+ "&url=http%3A%2F%2Fapi.example%2Fleague%2FactiveList%3Fpublisher%3Djlqnzs", web.getStringExtra("sourceUrl"));
		assertTrue(web.getBooleanExtra("isFromTradeHome", false));
		assertTrue(web.getSerializableExtra("searchResultItem") instanceof SearchResultItem);
		Intent srp = tap(home, 1); // 4：关键字
		assertEquals(SRPActivity.class.getName(), srp.getComponent().getClassName());
		assertEquals("青年之声", srp.getStringExtra("keyword"));
		Intent page = tap(home, 2); // 3：网页
		assertEquals("http://api.example/league/page?name=recruit", page.getStringExtra("sourceUrl"));
		assertEquals("interactWeb", page.getStringExtra("page_type"));
		Intent md5 = tap(home, 3); // 5：另一个 srp
		assertEquals(SRPActivity.class.getName(), md5.getComponent().getClassName());
		assertEquals("4be1d7", md5.getStringExtra("md5"));
		assertEquals("3c7e19a0b45d4f2e8a61c0d9e7b2f5a4", md5.getStringExtra("srpId"));
		// Type 11 needs a signed-in user. Without one the tap leads to sign-in; after setUser the
		// same row opens the team page.
		assertEquals(SignInActivity.class.getName(), tap(home, 4).getComponent().getClassName()); // 11：要登录
		SYUserManager.getInstance().setUser(new User("小王", "wang", "1", 1001, ""));
		assertEquals(MyTeamActivity.class.getName(), tap(home, 4).getComponent().getClassName());
	}

	@Test
	public void discoverShowsTheCachedListWhenTheReplyHasNoJson() throws Exception {
		openDiscover();
		// The first visit cached the list. The second still makes its request, but the reply has
		// no JSON, so the cached five rows are shown.
		backend.route(null, "/league/circleImage", r -> "<html>维护中</html>");
		NewHomeActivity again = openDiscover();
		assertEquals(2, discoverRequests());
		ListView list = (ListView) again.findViewById(R.id.discover_list);
		assertEquals("我的圈子", ((CarouselAdItem) list.getAdapter().getItem(4)).title);
	}

	@Test
	public void scannerReturnsTheScannedTextAsUidAndBackCancels() {
		ActivityController<ScaningActivity> c = Robolectric.buildActivity(ScaningActivity.class).setup();
		// A scanned text finishes the activity with RESULT_OK and the text in its uid extra. Back
		// instead finishes with RESULT_CANCELED and no result intent.
		CodeScanner.show("10086");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(c.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c.get()).getResultCode());
		assertEquals("10086", shadowOf(c.get()).getResultIntent().getStringExtra("uid"));
		c.pause();

		ActivityController<ScaningActivity> back = Robolectric.buildActivity(ScaningActivity.class).setup();
		back.get().onBackPressed();
		assertTrue(back.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
		assertNull(shadowOf(back.get()).getResultIntent());
		back.pause();
	}
}
