/*
 * Drives the league tab of NewHomeActivity (tab tag 3) against a Backend server started for each
 * test, which counts requests by path. Each test launches through launch(), which polls until
 * circle images, the platform-active reply, the tile tags and the activity list have all arrived.
 * Tests then click views and read the Intents Robolectric records. Sign-in state goes through
 * SYUserManager, and saved circle order and section caches go through SYSharedPreferences under
 * keys built from the user's name. Unread counts come from MessageRecentStore, which setUp clears
 * so badges from one test do not carry into the next.
 */
package com.veldania.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tuita.sdk.im.db.module.MessageRecent;
import com.tuita.sdk.im.db.module.MessageRecentStore;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.activity.NewHomeActivity;
import com.veldania.priritor.activity.SRPActivity;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.login.SignInActivity;
import com.veldania.priritor.module.User;
import com.veldania.priritor.trade.model.CarouselAdItem;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.activity.CreateTeamActivity;
import com.veldania.priritor.trade.pedometer.activity.MyTeamActivity;
import com.veldania.priritor.trade.pedometer.activity.PedNewHomeActivity;
import com.veldania.priritor.trade.pedometer.activity.StepIndexActivity;
import com.veldania.priritor.trade.pedometer.model.PlatformActiveBean;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LeagueFragmentTest {

	private Backend backend;
	/**
	 * Kept so tests can pause and resume the same home activity, which makes the tab reload its
	 * sections.
	 */
	private ActivityController<NewHomeActivity> controller;

	@Before
	public void setUp() throws Exception {
		// A fresh backend per test means request counts start at zero.
		backend = Backend.start();
		MessageRecentStore.clear();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Launches the home screen and waits until the league tab has its tiles, circles and activities. */
	private NewHomeActivity launch() throws InterruptedException {
		controller = Robolectric.buildActivity(NewHomeActivity.class).setup();
		NewHomeActivity home = controller.get();
		// Tab buttons are found by tag; tag 3 is the league tab, matching the CURRENT_BOTTOM_INDEX
		// of 3 asserted later.
		home.findViewById(R.id.home_tab_bar).findViewWithTag(3).performClick();
		// The wait needs at least two circleImage requests and exactly one platformActive request.
		// It also needs the young-voice tile to have a typed tag and the activity list to be
		// non-empty, which shows the tiles and activities have been bound.
		waitFor(() -> backend.requests("/league/circleImage") >= 2 && backend.requests("/league/platformActive") == 1
				&& tag(home, R.id.league_young_voice).type != null && activities(home).getCount() > 0);
		return home;
	}

	private static CarouselAdItem tag(Activity home, int id) {
		// Each tile carries its CarouselAdItem as the view tag, and the item's type decides where
		// a click goes, as tilesRouteByType checks.
		return (CarouselAdItem) home.findViewById(id).getTag();
	}

	private static ListView activities(Activity home) {
		return (ListView) home.findViewById(R.id.active_content);
	}

	private static GridView circles(Activity home) {
		// The circle grid sits inside MyHorizontalScrollView, which exposes it through
		// getGridView.
		return ((com.veldania.priritor.view.MyHorizontalScrollView) home.findViewById(R.id.team_recommend_content))
				.getGridView();
	}

	private static String circleName(GridView grid, int i) {
		PlatformActiveBean b = (PlatformActiveBean) grid.getAdapter().getItem(i);
		return b.team_name;
	}

	@Test
	public void signedOutHomeShowsTilesPlaceholdersAndPublicActivities() throws Exception {
		NewHomeActivity home = launch();
		assertEquals(3, NewHomeActivity.CURRENT_BOTTOM_INDEX);
		assertEquals("3", tag(home, R.id.league_creation_service).type);
		assertEquals("4", tag(home, R.id.league_volunteer).type);
		assertEquals("11", tag(home, R.id.league_interst_circle).type);
		assertEquals("5", tag(home, R.id.league_young_voice).type);
		assertEquals(3, activities(home).getCount());
		GridView grid = circles(home);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("加入圈子", circleName(grid, 0));
		assertEquals("创建圈子", circleName(grid, 1));
		// No team request is sent while nobody is signed in.
		assertEquals(0, backend.requests("/trade/ped/myteam"));

		// 同一个列表换成圈子后刷新：占位的行不给圈子重用
		LeagueTeamRecomAdapter adapter = (LeagueTeamRecomAdapter) grid.getAdapter();
		// Replaces the two placeholders directly in the adapter's list with one circle parsed from
		// JSON that has only an area.
		adapter.mList.clear();
		adapter.mList.add(PlatformActiveBean.newInstanceWithStr(new org.json.JSONObject("{\"area\":\"东城\"}")));
		adapter.notifyDataSetChanged();
		// Idling the main looper lets the grid lay out again, so child 0 is the reused row, which
		// must now show the address instead of placeholder content.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("东城", ((TextView) grid.getChildAt(0).findViewById(R.id.home_team_address)).getText().toString());
	}

	private static void signIn(long id) {
		// The first two User fields are built from the id; the preference keys these tests write
		// ("用户1001order") and wait on ("user1001_myteam_tradeHome") use those same strings.
		SYUserManager.getInstance().setUser(new User("用户" + id, "user" + id, "1", id, ""));
	}

	@Test
	public void signedInShowsAtMostNineCirclesAfterTheSavedOrderWithUnreadBadges() throws Exception {
		signIn(1001);
		// The saved order is a JSON array of team ids stored under the user's order key.
		SYSharedPreferences.getInstance().putString("用户1001order", "[\"t2\",\"t1\"]");
		// The two counts are expected on the first two circles: 15 is printed, while 100 leaves
		// the badge visible with empty text.
		MessageRecentStore.save(new MessageRecent(5003, 15));
		MessageRecentStore.save(new MessageRecent(5004, 100));
		NewHomeActivity home = launch();
		// The grid stops at nine entries even though the backend offers more circles.
		waitFor(() -> circles(home).getAdapter().getCount() == 9);
		// Some request must carry userId 1001, showing that the signed-in user's id is sent.
		assertTrue(backend.requests.stream().anyMatch(r -> "1001".equals(r.param("userId"))));
		GridView grid = circles(home);
		// t3..t11 first, then the saved order t2, t1: the cap of 9 leaves out t1 and t2
		assertEquals("摄影圈", circleName(grid, 0));
		assertEquals("羽毛球队", circleName(grid, 8));
		// getView with a null convertView inflates a fresh row for each position, independent of
		// which rows the grid has laid out.
		TextView two = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.trade_news_count);
		assertEquals(View.VISIBLE, two.getVisibility());
		assertEquals("15", two.getText().toString());
		TextView three = (TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.trade_news_count);
		assertEquals(View.VISIBLE, three.getVisibility());
		assertEquals("", three.getText().toString());
		TextView none = (TextView) grid.getAdapter().getView(2, null, grid).findViewById(R.id.trade_news_count);
		assertEquals(View.GONE, none.getVisibility());

		// A count saved after launch shows up on the third circle after pause and resume, without
		// a new launch.
		MessageRecentStore.save(new MessageRecent(5005, 3));
		controller.pause().resume();
		assertEquals("3", ((PlatformActiveBean) grid.getAdapter().getItem(2)).unreadNum);
	}

	@Test
	public void offlineEachSectionFallsBackToItsCachedCopy() throws Exception {
		signIn(1001);
		launch();
		// Waits until the team section has been cached for user 1001, so the offline run has a
		// copy to fall back to.
		waitFor(() -> SYSharedPreferences.getInstance().getString("user1001_myteam_tradeHome", "").length() > 0);
		int port = backend.port();
		backend.stop();
		// With the backend stopped, routing HTTP through a proxy on its closed port makes requests
		// fail instead of reaching any other host.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// The saved order is changed after the cache was filled, so the first circle asserted
		// below comes from cached circles arranged under this order.
		SYSharedPreferences.getInstance().putString("用户1001order", "[\"t1\"]");

		// A second home activity is built rather than reusing controller, so every section has to
		// come from the cache.
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_bar).findViewWithTag(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> tag(home, R.id.league_young_voice).type != null && activities(home).getCount() > 0
				&& home.findViewById(R.id.load_root_card).getVisibility() == View.GONE);
		assertEquals("5", tag(home, R.id.league_young_voice).type);
		assertEquals(3, activities(home).getCount());
		GridView grid = circles(home);
		assertEquals(9, grid.getAdapter().getCount());
		assertEquals("读书会", circleName(grid, 0));
	}

	@Test
	public void tilesRouteByType() throws Exception {
		NewHomeActivity home = launch();
		ShadowActivity shadow = shadowOf(home);
		// A type "3" tile opens WebSrcViewActivity with its page URL as sourceUrl and page_type
		// interactWeb.
		home.findViewById(R.id.league_creation_service).performClick();
		Intent web = shadow.getNextStartedActivity();
		assertEquals(WebSrcViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://api.example/league/page?name=service", web.getStringExtra("sourceUrl"));
		assertEquals("interactWeb", web.getStringExtra("page_type"));

		home.findViewById(R.id.league_volunteer).performClick();
		// Type "4" opens SRPActivity with a keyword and no md5; type "5" below adds an srpId and
		// an md5.
		Intent srp = shadow.getNextStartedActivity();
		assertEquals(SRPActivity.class.getName(), srp.getComponent().getClassName());
		assertEquals("志愿者", srp.getStringExtra("keyword"));
		assertNull(srp.getStringExtra("md5"));

		home.findViewById(R.id.league_young_voice).performClick();
		srp = shadow.getNextStartedActivity();
		assertEquals("76b05d143bf282e81b5c69a50ce2033a", srp.getStringExtra("srpId"));
		assertEquals("9f2c4e", srp.getStringExtra("md5"));

		// Type "11" and the step button both go to sign-in while signed out; after signIn(1002)
		// the same clicks open MyTeamActivity and PedNewHomeActivity.
		home.findViewById(R.id.league_interst_circle).performClick();
		assertEquals(SignInActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.ped_detector_btn).performClick();
		assertEquals(SignInActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		signIn(1002);
		home.findViewById(R.id.league_interst_circle).performClick();
		assertEquals(MyTeamActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.ped_detector_btn).performClick();
		assertEquals(PedNewHomeActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		// A type "6" item set by hand on the volunteer tile shows that routing follows the tag,
		// not the view. Its url is URL-encoded into the url parameter of a content-detail address
		// that also carries a keyword and an srpId.
		CarouselAdItem six = new CarouselAdItem();
		six.type = "6";
		six.url = "http://api.example/league/activeList?publisher=jlqnzs";
		home.findViewById(R.id.league_volunteer).setTag(six);
		home.findViewById(R.id.league_volunteer).performClick();
		web = shadow.getNextStartedActivity();
		assertEquals("http://api.example/content/detail?from=trade&keyword=青年之声&srpId=76b05d143bf282e81b5c69a50ce2033a"
				+ "&url=http%3A%2F%2Fapi.example%2Fleague%2FactiveList%3Fpublisher%3Djlqnzs", web.getStringExtra("sourceUrl"));
		// The same intent must also carry isFromTradeHome and a serialized searchResultItem.
		assertTrue(web.getBooleanExtra("isFromTradeHome", false));
		assertTrue(web.getSerializableExtra("searchResultItem") != null);

		home.findViewById(R.id.ped_carousel_layout).performClick();
		assertEquals(StepIndexActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void circleTapsNeedALoginAndReturnRefreshesTheCircles() throws Exception {
		NewHomeActivity home = launch();
		ShadowActivity shadow = shadowOf(home);
		GridView grid = circles(home);
		// While signed out, position 1 holds the create placeholder, and tapping it sends the user
		// to sign-in.
		grid.performItemClick(null, 1, 1);
		Intent login = shadow.getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), login.getComponent().getClassName());

		// the sign-in screen signs in a user with no circles; back home the tab reloads them
		SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, login).setup().get();
		// The form is read by position: child 1 is the text field that takes the name, and child 2
		// is the button that submits it.
		ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
		((TextView) form.getChildAt(1)).setText("新人");
		form.getChildAt(2).performClick();
		// Pausing and resuming home is what starts the reload after returning from sign-in.
		controller.pause().resume();
		// each reply is handled (cached for its user) before the next request goes out
		String cacheKey = PedUtils.getPerenceWithUserName(LeagueFragment.MYTEAMINFO, "新人");
		waitFor(() -> backend.requests("/trade/ped/myteam") == 1
				&& !SYSharedPreferences.getInstance().getString(cacheKey, "").isEmpty());
		assertFalse(home.getFragmentManager().findFragmentById(R.id.home_tab_content) == null);
		// A user with no circles still sees the create placeholder at position 1.
		assertEquals("创建圈子", circleName(circles(home), 1));

		circles(home).performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult create = shadow.getNextStartedActivityForResult();
		assertEquals(CreateTeamActivity.class.getName(), create.intent.getComponent().getClassName());
		// Request code 18 is used for the create screen here and for the activity detail in a
		// later test.
		assertEquals(18, create.requestCode);
		circles(home).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult join = shadow.getNextStartedActivityForResult();
		assertEquals(MyTeamActivity.class.getName(), join.intent.getComponent().getClassName());
		assertEquals("home", join.intent.getStringExtra(StepIndexActivity.DETAIL));

		// Clearing the cache first lets the wait below tell the second reply apart from the first.
		SYSharedPreferences.getInstance().putString(cacheKey, "");
		// An OK result from the join screen triggers the second myteam request.
		shadow.receiveResult(join.intent, Activity.RESULT_OK, null);
		waitFor(() -> backend.requests("/trade/ped/myteam") == 2
				&& !SYSharedPreferences.getInstance().getString(cacheKey, "").isEmpty());

		// User 1002 has circles. After the section's more link and an OK result, the grid holds
		// two entries, and the first is a real circle rather than a noneTeam placeholder.
		signIn(1002);
		home.findViewById(R.id.team_recommend_title).findViewById(R.id.home_include_more).performClick();
		ShadowActivity.IntentForResult mine = shadow.getNextStartedActivityForResult();
		assertEquals(MyTeamActivity.class.getName(), mine.intent.getComponent().getClassName());
		shadow.receiveResult(mine.intent, Activity.RESULT_OK, null);
		waitFor(() -> circles(home).getAdapter().getCount() == 2 && !((PlatformActiveBean) circles(home)
				.getAdapter().getItem(0)).noneTeam);
		circles(home).performItemClick(null, 0, 0);
		// Tapping a real circle opens SRPActivity with that circle's srpId and groupId, without
		// asking for a result.
		Intent circle = shadow.getNextStartedActivity();
		assertEquals(SRPActivity.class.getName(), circle.getComponent().getClassName());
		assertEquals("c01", circle.getStringExtra("srpId"));
		assertEquals("5001", circle.getStringExtra("groupId"));
	}

	@Test
	public void activityTapsOpenTheDetailAndMorePages() throws Exception {
		NewHomeActivity home = launch();
		ListView list = activities(home);
		// Position 2 is the third activity; its id a3 appears in the detail URL, which opens with
		// page_type nopara and request code 18.
		list.performItemClick(null, 2, 2);
		ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(WebSrcViewActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals("http://api.example/league/active?id=a3", detail.intent.getStringExtra("sourceUrl"));
		assertEquals("nopara", detail.intent.getStringExtra("page_type"));
		assertEquals(18, detail.requestCode);
		// The activity section's more link opens the activity list URL.
		home.findViewById(R.id.active_title).findViewById(R.id.home_include_more).performClick();
		assertEquals("http://api.example/league/activeList?publisher=jlqnzs",
				shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("sourceUrl"));
	}

	@Test
	public void morePopupOpensOnTheLeagueTabOnlyAndNeedsALogin() throws Exception {
		NewHomeActivity home = launch();
		View more = home.findViewById(R.id.msg_tab_more_imgbtn);
		// The more button reads the static CURRENT_BOTTOM_INDEX: at 0 no popup appears, and at 3
		// one does.
		NewHomeActivity.CURRENT_BOTTOM_INDEX = 0;
		more.performClick();
		assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		NewHomeActivity.CURRENT_BOTTOM_INDEX = 3;
		more.performClick();
		android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// Choosing create chat closes the popup and, while signed out, opens sign-in. Once signed
		// in, the other item opens LEAGUE_HOME_MY_PREJECT for result.
		pop.getContentView().findViewById(R.id.im_chat_create_im_layout).performClick();
		assertFalse(pop.isShowing());
		assertEquals(SignInActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		signIn(1002);
		more.performClick();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.im_active_create_im_layout).performClick();
		assertEquals(TradeUrlConfig.LEAGUE_HOME_MY_PREJECT,
				shadowOf(home).getNextStartedActivityForResult().intent.getStringExtra("sourceUrl"));
	}

	@Test
	public void signedOutStepUserWithAStoredAccountGetsTheLoginHint() throws Exception {
		SYSharedPreferences sp = SYSharedPreferences.getInstance();
		// The stored name and id are Base64-encoded with Base64Coder. The step-detector flag key
		// is the stored name plus "_stepDetectorState".
		sp.putString("trade_username", com.upyun.api.utils.Base64Coder.encodeString("walker"));
		sp.putString("trade_userid", com.upyun.api.utils.Base64Coder.encodeString("77"));
		sp.putBoolean("walker_stepDetectorState", true);
		launch();
		// On this first launch no dialog appears.
		assertNull(ShadowDialog.getLatestDialog());

		// After walker_is_frist_set is written as false in trade_preferences, a relaunch shows the
		// login hint, and its positive button opens sign-in.
		com.veldania.priritor.MainApplication.getInstance().getSharedPreferences("trade_preferences", 0).edit()
				.putBoolean("walker_is_frist_set", false).commit();
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_bar).findViewWithTag(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SignInActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
