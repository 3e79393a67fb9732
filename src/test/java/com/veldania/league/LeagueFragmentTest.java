package com.veldania.league;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import com.veldania.priritor.trade.pedometer.activity.StepIndexActivity;
import com.veldania.priritor.trade.pedometer.model.PlatformActiveBean;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LeagueFragmentTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		MessageRecentStore.clear();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}

	private long requests(String path) {
		return backend.requests.stream().filter(r -> r.path.equals(path)).count();
	}

	/** Launches the home screen and waits until the league tab has its tiles, circles and activities. */
	private NewHomeActivity launch() throws InterruptedException {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.home_tab_bar).findViewWithTag(3).performClick();
		waitFor(() -> requests("/league/circleImage") >= 2 && requests("/league/platformActive") == 1
				&& tag(home, R.id.league_young_voice).type != null && activities(home).getCount() > 0);
		return home;
	}

	private static CarouselAdItem tag(Activity home, int id) {
		return (CarouselAdItem) home.findViewById(id).getTag();
	}

	private static ListView activities(Activity home) {
		return (ListView) home.findViewById(R.id.active_content);
	}

	private static GridView circles(Activity home) {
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
		assertEquals(0, requests("/trade/ped/myteam"));
	}
}
