/*
 * Checks TradeDBUtil against Robolectric's SQLite. setUp pins the default time zone so local time
 * is near 14:00, signs in a test user and rebuilds the singleton. Helpers build StepItems the way
 * StepService and the trace screen save them, deriving time, calories and distance from the step
 * count. Tests then read them back through the daily buckets and the week, month and year sums.
 * They also cover compaction of past runs into trace summaries, the signed-in-user gate, per-day
 * unsent history, table lookup and day counting.
 */
package com.veldania.priritor.trade.pedometer.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.veldania.priritor.module.User;
import com.veldania.priritor.trade.pedometer.model.StepItem;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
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
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TradeDBUtilTest {

	/**
	 * Captured once so tearDown can restore the zone each test changes.
	 */
	private static final TimeZone ZONE = TimeZone.getDefault();
	private TradeDBUtil db;

	@Before
	public void setUp() {
		// 本地时间定在 14 点前后，今天的 4 小时分段（00–03 … 12–15）不随运行时刻变化
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Example: at 09 UTC the offset is 14 − 9 = +5, giving "GMT+05:00". The range runs from
		// +14 down to −9, and %+03d always writes a sign and two digits.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 14 - utcHour)));
		SYUserManager.getInstance().setUser(new User("小明", "walker", "1", 42, ""));
		// Clears the cached instance so each test gets a fresh one after the user is set.
		TradeDBUtil.getInstance().setNull();
		db = TradeDBUtil.getInstance();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(ZONE);
	}

	/** daysAgo 天前的 "yyyy-MM-dd " + hms */
	static String day(int daysAgo, String hms) {
		// Uses the pinned default zone, so dates line up with the local days the database groups
		// by.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + " " + hms;
	}

	static StepItem item(String date, int step, String lat, String lng) {
		StepItem item = new StepItem();
		item.date = date;
		item.step = step;
		// Derived values scale with steps; for example 2400 steps give a distance of 2.4, as the
		// bucket test checks.
		item.time = step * 600L;
		item.calory = step / 20f;
		item.distance = step / 1000f;
		item.lat = lat;
		item.lng = lng;
		return item;
	}

	/** StepService 的存法：第一条 over 0，之后 over 1 */
	static void saveDay(String flag, int daysAgo, Object... hmsAndSteps) {
		// Arguments come in time/steps pairs, and lat/lng append the pair's index. Three readings
		// therefore get 31.0, 31.2 and 31.4.
		for (int i = 0; i < hmsAndSteps.length; i += 2) {
			StepItem item = item(day(daysAgo, (String) hmsAndSteps[i]), (Integer) hmsAndSteps[i + 1],
					"31." + i, "121." + i);
			TradeDBUtil.getInstance().saveRecord(item, i == 0 ? 0 : 1, flag);
		}
	}

	@Test
	public void recordsSavedByServiceAndTraceScreenReadBackThroughStatistics() throws Exception {
		String flag = "1700000000000";
		SYSharedPreferences.getInstance().putString(PedUtils.getPerenceByName("flagtime"),
				System.currentTimeMillis() + "");
		// StepService：当天第一条 over 0，之后每 30 秒 over 1
		saveDay(flag, 0, "00:30:00", 0, "01:00:00", 1200, "05:30:00", 2000, "06:00:00", 2600, "12:10:00", 5000);
		assertTrue(db.selectExistData(flag, "0"));
		Cursor c = db.initCursor();
		assertEquals(5, c.getCount());
		c.moveToLast();
		// Column 1 is read as the step count; the last row holds the 12:10 reading of 5000.
		assertEquals(5000, c.getInt(1));
		c.close();

		// 分段：首项留空；一段多条取最后一条；每段减去前面最后的读数；空段为 0
		List<StepItem> buckets = db.selectByDayfromStatisticTwo();
		// One placeholder plus the four 4-hour segments up to 14:00. 05:30 and 06:00 fall in
		// 04–07, giving 2600 − 1200 = 1400. 08–11 is empty, and 12:10 gives 5000 − 2600 = 2400.
		assertEquals(5, buckets.size());
		assertEquals(1200, buckets.get(1).step);
		assertEquals(1400, buckets.get(2).step);
		assertEquals(0, buckets.get(3).step);
		assertEquals(2400, buckets.get(4).step);
		assertEquals(2.4f, buckets.get(4).distance, 0.001f);

		// PedHomeActivity：开始（racetype 2，无位置），途中两点，结束（racetype 4）
		String mapflag = "1700000100000";
		StepItem start = item(day(0, "06:00:00"), 2600, "0.0", "0.0");
		start.mapflag = mapflag;
		start.racetype = 2;
		db.saveRecordMap(start, 1, flag);
		for (int i = 1; i <= 2; i++) {
			StepItem p = item(day(0, "06:1" + i + ":00"), 2600 + 400 * i, "31.2" + i, "121.4" + i);
			p.mapflag = mapflag;
			p.laststep = 2600;
			db.saveRecordMap(p, 1, flag);
		}
		List<StepItem> runs = db.selectHistoryAllRecordMap(0, flag);
		assertEquals(1, runs.size());
		// Only the two points with positions count as trace data; the start row saved at 0.0 does
		// not.
		assertEquals(2, db.getTraceData(mapflag).size());
		List<StepItem> opts = db.getHistoryRecordNewMap(runs);
		assertEquals(1, opts.size());
		// The session's steps are the last point minus the start: 3400 − 2600 = 800. Today's run
		// is not compacted, so it has no trace.
		assertEquals(800, opts.get(0).step);
		assertNull(opts.get(0).trace);
	}

	@Test
	public void weekMonthAndYearSums() {
		saveDay("f0", 0, "09:00:00", 300, "12:00:00", 700);
		saveDay("f1", 1, "08:00:00", 1000, "20:00:00", 4000);
		// 压缩过的日子：每条带轨迹的汇总相加
		for (String[] run : new String[][] { { "f3a", "2500" }, { "f3b", "500" } }) {
			StepItem sum = item(day(3, "08:00:00"), Integer.parseInt(run[1]), "31.0", "121.0");
			sum.flag = run[0];
			sum.trace = "[]";
			db.saveAllRecord(sum);
		}
		saveDay("f9", 9, "10:00:00", 6000);
		saveDay("f40", 40, "10:00:00", 8000);
		saveDay("f70", 70, "10:00:00", 9000);

		List<StepItem> week = db.selectByWeekfromStatistic(0);
		assertEquals(7, week.size());
		assertEquals(700, week.get(0).step);
		assertEquals(4000, week.get(1).step);
		assertEquals(3000, week.get(3).step);
		// Index counts days back from today, and page 1 starts seven days earlier, so the 9-day
		// reading is index 2.
		assertEquals(6000, db.selectByWeekfromStatistic(1).get(2).step);

		List<StepItem> month = db.selectByMonthfromStatistic(4, 0);
		assertEquals(4, month.size());
		// Entries are 7-day spans. The first sums 700 + 4000 + 3000 = 7700, and on page 1 (days
		// 28–55) the 40-day reading falls in index 1 (days 35–41).
		assertEquals(7700, month.get(0).step);
		assertEquals(6000, month.get(1).step);
		assertEquals(8000, db.selectByMonthfromStatistic(4, 1).get(1).step);

		List<StepItem> year = db.selectByYearfromStatistic();
		assertEquals(7, year.size());
		// 700 + 4000 + 3000 + 6000 + 8000 = 21700 all fall in the first entry, while the 70-day
		// reading lands in the next.
		assertEquals(21700, year.get(0).step);
		assertEquals(9000, year.get(1).step);
	}

	@Test
	public void finishedRunsAreCompactedOnlyBeforeLastTimeAndOnlyOnce() throws Exception {
		saveDay("A", 3, "08:00:00", 0, "09:00:00", 1500, "10:00:00", 4000);
		// Closes run A with an over-2 row at its final count of 5000.
		db.saveRecord(item(day(3, "23:59:59"), 5000, "0.0", "0.0"), 2, "A");
		saveDay("B", 0, "08:00:00", 0, "09:00:00", 800);
		SYSharedPreferences sp = SYSharedPreferences.getInstance();

		// StepService 的消息 1；lastTime 还是 "0" 时什么都不压缩
		db.getTraceRecord(db.selectHistoryAllRecord(1));
		assertEquals(4, db.selectRecordByFlagAll("A", 0).size());

		sp.putString(PedUtils.getPerenceByName("lastTime"), day(1, "12:00:00"));
		// Run twice to show compaction happens once: A becomes a single row dated at its first
		// reading, with total 5000. Its trace is the three located readings, ending at 31.4. B is
		// from today, after lastTime, and keeps both rows.
		for (int run = 0; run < 2; run++) {
			db.getTraceRecord(db.selectHistoryAllRecord(1));
			List<StepItem> a = db.selectRecordByFlagAll("A", 0);
			assertEquals(1, a.size());
			assertEquals(5000, a.get(0).step);
			assertEquals(day(3, "08:00:00"), a.get(0).date);
			JSONArray trace = new JSONArray(a.get(0).trace);
			assertEquals(3, trace.length());
			assertEquals("31.4", trace.getJSONObject(2).getString("lat"));
			assertEquals(2, db.selectRecordByFlagAll("B", 0).size());
		}
		// 地图记录：今天以前的一次压缩成一条带轨迹的 racetype 2 汇总，也只一次
		for (int i = 0; i < 3; i++) {
			StepItem p = item(day(3, "09:0" + i + ":00"), 1500 + 100 * i, "31.1" + i, "121.1" + i);
			p.mapflag = "MA";
			p.racetype = i == 0 ? 2 : 0;
			db.saveRecordMap(p, 1, "A");
		}
		for (int run = 0; run < 2; run++) {
			assertNotNull(db.getHistoryRecordNewMap(db.selectHistoryAllRecordMap(0, "A")).get(0).trace);
			List<StepItem> ma = db.selectRecordByFlagAllMap("MA", 0);
			assertEquals(1, ma.size());
			// The map run compacts to 1700 − 1500 = 200 steps with all three points in its trace.
			assertEquals(200, ma.get(0).step);
			assertEquals(3, new JSONArray(ma.get(0).trace).length());
		}
		// 历史列表：A 为带轨迹的汇总，B 为今天未压缩的一次
		List<StepItem> history = db.getHistoryRecordNew(db.selectHistoryAllRecord(0));
		assertEquals(2, history.size());
		// Newest first: today's B at 800 with no trace, then A's compacted summary.
		assertEquals(800, history.get(0).step);
		assertNull(history.get(0).trace);
		assertEquals(5000, history.get(1).step);
	}

	@Test
	public void withoutSignedInUserNothingIsWrittenOrRead() throws Exception {
		// An empty username means no signed-in user, so the saves below write nothing.
		SYSharedPreferences.getInstance().putString("trade_username", "");
		saveDay("X", 1, "08:00:00", 100, "09:00:00", 900);
		StepItem map = item(day(1, "08:00:00"), 100, "31.0", "121.0");
		map.mapflag = "M";
		db.saveRecordMap(map, 1, "X");
		assertNull(db.initCursor());
		assertNull(db.getHistoryNoSend("0", 0));
		assertTrue(db.selectByDayfromStatisticTwo().isEmpty());

		SYUserManager.getInstance().setUser(new User("小明", "walker", "1", 42, ""));
		// Signing the user back in still finds nothing, which proves the earlier saves were
		// dropped, not hidden.
		assertTrue(db.selectRecordByFlagAll("X", 0).isEmpty());
		assertTrue(db.getTraceData("M").isEmpty());
	}

	@Test
	public void unsentHistorySplitsIntoDays() throws Exception {
		TradeSharedPreferences.getInstance().putString("UPPERTHRESHOLDVALUE", "7.5");
		saveDay("d3", 3, "08:00:00", 1000, "20:00:00", 6000);
		saveDay("d2", 2, "12:00:00", 3000);
		saveDay("d1", 1, "09:00:00", 500, "18:00:00", 2500);

		// 同一天：首末读数之差
		JSONArray one = db.getHistoryNoSend(day(1, "00:00:00"), 1);
		assertEquals(1, one.length());
		// Same day: 2500 − 500 = 2000, spanning the first and last readings.
		assertDay(one.getJSONObject(0), day(1, ""), 2000, day(1, "09:00:00"), day(1, "18:00:00"));
		assertEquals(7.5, one.getJSONObject(0).getDouble("threshold"), 0);
		assertEquals("1.0", one.getJSONObject(0).getString("appVersion"));

		// 跨天（服务器回 "0"：全部）：首日为差，中间与末日为当天最后读数
		JSONArray all = db.getHistoryNoSend("0", 0);
		assertEquals(3, all.length());
		// The first day takes the difference 6000 − 1000. The middle day's single 3000 reading is
		// dated from midnight, and the last day reports its final reading of 2500.
		assertDay(all.getJSONObject(0), day(3, ""), 5000, day(3, "08:00:00"), day(3, "20:00:00"));
		assertDay(all.getJSONObject(1), day(2, ""), 3000, day(2, "00:00:00"), day(2, "12:00:00"));
		assertDay(all.getJSONObject(2), day(1, ""), 2500, day(1, "09:00:00"), day(1, "18:00:00"));

		// 上次之后只有一条读数：不上传
		assertNull(db.getHistoryNoSend(day(1, "10:00:00"), 1));
	}

	private static void assertDay(JSONObject o, String date, int bushu, String begin, String end) throws Exception {
		// day(n, "") ends with a space, hence the trim.
		assertEquals(date.trim(), o.getString("date"));
		assertEquals(bushu, o.getInt("bushu"));
		assertEquals(begin, o.getString("begin"));
		assertEquals(end, o.getString("end"));
	}

	@Test
	public void helperTellsWhetherTheNamedTableExists() {
		// Dropping one table shows the lookup checks by name rather than answering true for any
		// table.
		db.db.execSQL("drop table map_info");
		assertTrue(db.helper.tabIsExist("ped_info"));
		assertFalse(db.helper.tabIsExist("map_info"));
	}

	@Test
	public void daysBetweenCountsCalendarDays() throws Exception {
		// Just over 24 hours pass, but the calendar dates are two apart. Reversing the order flips
		// the sign, and the same date gives 0 even with nearly a day between.
		assertEquals(2, db.daysBetween("2024-02-28 23:59:59", "2024-03-01 00:00:01"));
		assertEquals(-2, db.daysBetween("2024-03-01 00:00:01", "2024-02-28 23:59:59"));
		assertEquals(0, db.daysBetween("2024-03-01 00:00:01", "2024-03-01 23:59:59"));
	}
}
