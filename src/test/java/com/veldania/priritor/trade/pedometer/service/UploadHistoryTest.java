/*
 * Checks UploadHistory against a Backend. getHistoryTime asks the lastTime path for the user's
 * upload time. When that differs from the time kept in preferences, it posts the saved step
 * records to the uploadRecord path as one entry per day. The time is stored only once the upload
 * succeeds. setUp leaves two readings two days back and one yesterday, and each test waits on the
 * recorded requests because the calls complete asynchronously.
 */
package com.veldania.priritor.trade.pedometer.service;

import static org.junit.Assert.assertEquals;
import static testing.Waits.waitFor;
import static testing.Waits.waitUntil;

import com.veldania.priritor.module.User;
import com.veldania.priritor.trade.net.TradeUrlConfig;
import com.veldania.priritor.trade.pedometer.db.TradeDBUtil;
import com.veldania.priritor.trade.pedometer.model.StepItem;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicInteger;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class UploadHistoryTest {

	private static final String LASTTIME = "/trade/ped/lastTime";
	private static final String UPLOAD = "/trade/ped/uploadRecord";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		SYUserManager.getInstance().setUser(new User("小明", "walker", "1", 42, ""));
		// Clears stored records so only the three saved below exist.
		TradeDBUtil.getInstance().setNull();
		// 两天前两条读数，昨天一条：StepService 的存法
		save(2, "08:00:00", 1000, 0);
		save(2, "20:00:00", 6000, 1);
		save(1, "09:00:00", 2500, 0);
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * The date part is today moved back daysAgo days, and the clock part is the given text; day(1,
	 * "09:00:00") is yesterday at 09:00.
	 */
	private static String day(int daysAgo, String hms) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + hms;
	}

	private static void save(int daysAgo, String hms, int step, int over) {
		StepItem item = new StepItem();
		item.date = day(daysAgo, hms);
		item.step = step;
		// Saved with the given over value and the flag "f" + daysAgo, so the two days use
		// different flags.
		TradeDBUtil.getInstance().saveRecord(item, over, "f" + daysAgo);
	}

	private static String lastTime() {
		// -1 is the default when nothing has been stored yet.
		return SYSharedPreferences.getInstance().getString(PedUtils.getPerenceByName("lastTime"), "-1");
	}

	@Test
	public void historyIsUploadedSinceTheBackendsLastTime() throws Exception {
		// 从未上传：服务器回 "0"，全部按天上传
		UploadHistory.getInstance().getHistoryTime();
		// Requests 0 and 1 are the lastTime ask and the upload; the second check adds requests 2
		// and 3.
		waitFor(() -> backend.requests(UPLOAD) == 1);
		Backend.Request ask = backend.requests.get(0);
		assertEquals("walker", ask.param("syname"));
		assertEquals("42", ask.param("userId"));
		waitFor(() -> "0".equals(lastTime()));
		JSONObject jb = new JSONObject(backend.requests.get(1).param("jbdata"));
		assertEquals("walker", jb.getString("syname"));
		JSONArray days = jb.getJSONArray("content");
		assertEquals(2, days.length());
		// Two days back gives 6000 - 1000 = 5000 steps between its two readings, and yesterday's
		// single reading counts as 2500.
		assertEquals(5000, days.getJSONObject(0).getInt("bushu"));
		assertEquals(2500, days.getJSONObject(1).getInt("bushu"));

		// 服务器记下了上传到的时间；之后的读数从那里起算
		save(1, "18:00:00", 4000, 1);
		UploadHistory.getInstance().getHistoryTime();
		waitFor(() -> backend.requests(UPLOAD) == 2);
		waitFor(() -> day(1, "09:00:00").equals(lastTime()));
		days = new JSONObject(backend.requests.get(3).param("jbdata")).getJSONArray("content");
		assertEquals(1, days.length());
		// Only yesterday is sent again: 4000 - 2500 = 1500 from the stored 09:00 reading to the
		// new 18:00 one, which is also the entry's end.
		assertEquals(1500, days.getJSONObject(0).getInt("bushu"));
		assertEquals(day(1, "18:00:00"), days.getJSONObject(0).getString("end"));
	}

	@Test
	public void aFailedUploadIsSentAgainOnTheNextCheck() {
		AtomicInteger tries = new AtomicInteger();
		// The first upload throws on the server side; later ones answer with code 200.
		backend.route(TradeUrlConfig.TRADE_PED_UPLOAD_RECORD, r -> {
			if (tries.incrementAndGet() == 1) {
				throw new IllegalStateException("upload lost");
			}
			return "{\"code\":200}";
		});
		UploadHistory.getInstance().getHistoryTime();
		waitFor(() -> backend.requests(UPLOAD) == 1);
		waitUntil(() -> false, 500); // the failed reply comes back
		// A failed upload leaves the stored time at -1, so the next check uploads again and then
		// stores 0.
		assertEquals("-1", lastTime());
		UploadHistory.getInstance().getHistoryTime();
		waitFor(() -> backend.requests(UPLOAD) == 2);
		waitFor(() -> "0".equals(lastTime()));
	}

	@Test
	public void nothingIsUploadedWhenTheTimesMatch() throws Exception {
		// Storing 0 beforehand makes it equal the backend's answer for a user who has never
		// uploaded.
		SYSharedPreferences.getInstance().putString(PedUtils.getPerenceByName("lastTime"), "0");
		UploadHistory.getInstance().getHistoryTime();
		waitFor(() -> backend.requests(LASTTIME) == 1);
		waitUntil(() -> false, 1000); // a second for an upload that must not come
		assertEquals(0, backend.requests(UPLOAD));
		assertEquals("0", lastTime());
	}
}
