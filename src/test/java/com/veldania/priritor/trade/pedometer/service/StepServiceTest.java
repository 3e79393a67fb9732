/*
 * Drives StepService under Robolectric. Steps are made by pushing accelerometer readings through
 * the shadow SensorManager. Results are read back from the service's static getters, its
 * notification, the step database, shared preferences and sent broadcasts. Each test starts from
 * freshPedometer's state and starts services through start, so tearDown can destroy them.
 * PacedClock makes the worker's one-second sleeps short enough for a test to wait on its elapsed
 * time. Broadcasts and location fixes are followed by a main-looper idle so receivers have run
 * before the asserts.
 */
package com.veldania.priritor.trade.pedometer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.idle;
import static testing.Waits.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.module.User;
import com.veldania.priritor.trade.pedometer.activity.PedNewHomeActivity;
import com.veldania.priritor.trade.pedometer.activity.SportingActivity;
import com.veldania.priritor.trade.pedometer.callback.PedCallBack;
import com.veldania.priritor.trade.pedometer.db.TradeDBUtil;
import com.veldania.priritor.trade.pedometer.model.PedLatLng;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepServiceTest.PacedClock.class)
public class StepServiceTest {

	/** The host's clock: the worker's one-second sleep takes 10 ms of real time (Robolectric's would take none). */
	@Implements(SystemClock.class)
	public static class PacedClock extends ShadowPausedSystemClock {
		/**
		 * Dividing by 100 makes a 1000 ms sleep block for 10 ms of real time, and any sleep under
		 * 100 ms does not block at all.
		 */
		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis / 100);
			} catch (InterruptedException e) {
				// Catching the exception clears the interrupt flag, so it is set again for code
				// that runs after the sleep.
				Thread.currentThread().interrupt();
			}
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final SYSharedPreferences sysp = SYSharedPreferences.getInstance();
	/**
	 * Every service a test starts, so tearDown can destroy them; a test that destroys one itself
	 * removes it from this list first.
	 */
	private final List<ServiceController<StepService>> services = new ArrayList<ServiceController<StepService>>();
	/**
	 * Only the race test starts a backend, so this stays null elsewhere, which tearDown checks.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		freshPedometer();
		// The service's listener and SportingActivity's flag time are statics, so both are cleared
		// here instead of being left from an earlier test.
		StepService.removeListener();
		SportingActivity.flagTime = "0";
	}

	/** Where each pedometer test starts: the walker signed in, no steps saved, fresh totals, an accelerometer. */
	public static void freshPedometer() {
		// The race test expects this user's nickname in its location update.
		SYUserManager.getInstance().setUser(new User("小明", "walker", "1", 7, "http://img.example/a.png"));
		TradeDBUtil.getInstance().setNull();
		// overStep and NEW_LOCATION are statics of StepService, so they are reset by hand for each
		// test.
		StepService.overStep = 0;
		StepService.NEW_LOCATION = null;
		// feed sends its readings to the listeners of the default accelerometer, which is the one
		// registered here.
		shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
	}

	private static SensorManager sensors() {
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	@After
	public void tearDown() throws InterruptedException {
		for (ServiceController<StepService> s : services) {
			s.destroy();
		}
		Thread.sleep(50); // the worker ends after its current pass
		if (backend != null) {
			backend.stop();
		}
	}

	private static String key(String name) {
		// Maps a plain name to the preference key the tests read and write, e.g. key("flagtime")
		// for the stored day marker.
		return PedUtils.getPerenceByName(name);
	}

	private StepService start(Intent intent) {
		// Creates the service and sends one start command with no flags and start id 1; a service
		// intent that an activity asks for only runs once it is passed through here.
		ServiceController<StepService> s = Robolectric.buildService(StepService.class, intent).create().startCommand(0, 1);
		services.add(s);
		return s.get();
	}

	private void today(boolean counting) {
		// A flag time of now keeps the service on today; the rollover test stores a time 24 hours
		// back instead.
		sysp.putString(key("flagtime"), System.currentTimeMillis() + "");
		sysp.putBoolean(key("stepDetectorState"), counting);
	}

	/** Each step: the acceleration swings 3.2 m/s² up from g and back (delivered at once, on this thread). */
	public static void walk(int steps) {
		// The reading at gravity gives the first rise a baseline, so walk(5) sends 11 readings:
		// one at 9.8, then 13 and 9.8 five times.
		feed(9.8f);
		for (int i = 0; i < steps; i++) {
			feed(13f);
			feed(9.8f);
		}
	}

	private static void feed(float z) {
		SensorManager sensors = sensors();
		// Only z varies; each event names the default accelerometer that freshPedometer
		// registered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 0, 0, z }).build());
	}

	private void send(String action) {
		app.sendBroadcast(new Intent(action));
		// Idling the main looper lets receivers handle the action before the caller asserts.
		idle();
	}

	private boolean broadcastSent(String action) {
		// Searches every broadcast the application has sent during the test, not only the last.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
	}

	private static int maxSteps(Cursor c) {
		// Starting at -1 makes an empty cursor return -1 rather than a real count of 0; column 1
		// holds the step count, and the cursor is closed here.
		int max = -1;
		while (c.moveToNext()) {
			max = Math.max(max, c.getInt(1));
		}
		c.close();
		return max;
	}

	@Test
	public void stepsReachTotalsNotificationAndSavedRecord() {
		today(true);
		start(new Intent(app, StepService.class));
		walk(5);
		assertEquals(5, StepService.getSteps());
		// 0.0035 for 5 steps is 0.0007 per step with the step length left unset.
		assertEquals(0.0035f, StepService.getDistance(), 1e-6);
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(22);
		// The notification with id 22 shows the 5 steps and the 9995 still needed to a 10000-step
		// goal, and opens PedNewHomeActivity.
		assertEquals("今日行走步数：5", shadowOf(n).getContentTitle());
		assertEquals("距离目标还差9995步，继续保持！", shadowOf(n).getContentText());
		assertEquals(PedNewHomeActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// The stop action writes the step record, so maxSteps then finds 5.
		send(StepService.SEND_STOP_ACTION);
		assertEquals(5, maxSteps(TradeDBUtil.getInstance().initCursor()));
		float calories = StepService.getCalories();
		assertTrue(calories > 0);
		// Destroying the service stores distance and calories joined by a colon under "nullsaved";
		// removing it from the list keeps tearDown from destroying it twice.
		services.remove(0).destroy();
		assertEquals("0.0035:" + calories, TradeSharedPreferences.getInstance().getString("nullsaved", ""));
	}

	@Test
	public void aSecondStartCommandCountsEachStepOnce() {
		today(true);
		List<Integer> reported = new ArrayList<Integer>();
		StepService.setListener(new PedCallBack() {
			public void stopAnim() {
			}

			public void stepValueChanged(int steps) {
				reported.add(steps);
			}

			public void timeValueChanged(long time) {
			}
		});
		// Built by hand rather than through start, because a second start command is sent on the
		// same controller.
		ServiceController<StepService> s = Robolectric.buildService(StepService.class, new Intent(app, StepService.class))
				.create().startCommand(0, 1);
		services.add(s);
		walk(2);
		// The listener must see 1 to 5 once each across both commands, so the second command may
		// not make later steps count twice.
		s.startCommand(0, 2);
		walk(3);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), reported);
		assertEquals(5, StepService.getSteps());
	}

	@Test
	public void caloriesAndDistanceFollowStepLengthAndWeight() {
		TradeSharedPreferences.getInstance().putInt("step_length", 80);
		TradeSharedPreferences.getInstance().putInt("body_weight", 50);
		start(new Intent(app, StepService.class));
		// 1000 steps at a step length of 80 give 0.8, i.e. 0.0008 per step; at a weight of 50 the
		// same 1000 steps give 28.32 calories.
		assertEquals(0.8f, StepService.getDistance(1000), 1e-5);
		assertEquals(28.32f, StepService.getCalories(1000), 1e-4);
	}

	@Test
	public void workerSavesEveryThirtyPasses() throws InterruptedException {
		today(true);
		start(new Intent(app, StepService.class));
		// With PacedClock, 100 seconds of worker time pass in roughly one second of real time.
		waitFor(() -> StepService.getTime() >= 100000);
		// Clearing the counting flag and waiting 50 ms lets the worker finish its current pass
		// before the records are read.
		sysp.putBoolean(key("stepDetectorState"), false);
		Thread.sleep(50);
		Cursor c = TradeDBUtil.getInstance().initCursor();
		int saves = 0;
		while (c.moveToNext()) {
			long time = c.getLong(2);
			// Timed saves fall 1000 ms after start and every 30000 ms after that; by 100000 ms
			// that is 1000, 31000, 61000 and 91000, the 4 saves checked below, while records with
			// time 0 are not counted.
			assertTrue("saved at " + time, time == 0 || (time - 1000) % 30000 == 0);
			saves += time > 0 ? 1 : 0;
		}
		c.close();
		assertTrue(saves >= 4);
	}

	@Test
	public void rolloverWritesClosingRecordAndResetsTotals() {
		// A flag time 24 hours back makes the service treat the stored day as over.
		long yesterday = System.currentTimeMillis() - 86400000L;
		sysp.putString(key("flagtime"), yesterday + "");
		start(new Intent(app, StepService.class));
		walk(3);
		send(StepService.SEND_STOP_ACTION);
		assertEquals(0, StepService.getSteps());
		// The last of yesterday's records is the closing one, holding the 3 steps walked and a
		// time of 23:59:59.
		Cursor c = TradeDBUtil.getInstance().initCursor(yesterday);
		assertTrue(c.moveToLast());
		assertEquals(3, c.getInt(1));
		assertTrue(c.getString(0).endsWith(" 23:59:59"));
		c.close();
		// The flag time has moved past yesterday and an "overDay" broadcast went out.
		assertNotEquals(yesterday + "", sysp.getString(key("flagtime"), "0"));
		assertTrue(broadcastSent("overDay"));
		// After rollover counting resumes only with the continue action and starts again from 0,
		// so one step reads as 1.
		send(StepService.SEND_CONTINUE_ACTION);
		walk(1);
		assertEquals(1, StepService.getSteps());
	}

	@Test
	public void stopPausesCountingUntilContinue() {
		today(false);
		start(new Intent(app, StepService.class));
		// Steps taken between stop and continue are dropped: 2 counted, 2 ignored, 2 more gives 4.
		walk(2);
		send(StepService.SEND_STOP_ACTION);
		walk(2);
		assertEquals(2, StepService.getSteps());
		send(StepService.SEND_CONTINUE_ACTION);
		walk(2);
		assertEquals(4, StepService.getSteps());
	}

	@Test
	public void traceRestoredFromPreferences() {
		PedLatLng saved = new PedLatLng();
		saved.link = new LinkedHashSet<LatLng>(Arrays.asList(new LatLng(39.98, 116.40), new LatLng(39.99, 116.39),
				new LatLng(40.0, 116.37)));
		// The trace is saved as Gson JSON under trace_line before the service starts, and is
		// expected back in StepService.points with a "pedometer.send.ll" broadcast.
		sysp.putString(key("trace_line"), new Gson().toJson(saved));
		today(true);
		start(new Intent(app, StepService.class));
		assertEquals(saved.link, StepService.points);
		assertTrue(broadcastSent("pedometer.send.ll"));
	}

	@Test
	public void raceModeReportsFixesToBackendAndSavesUnderRaceFlag() throws Exception {
		backend = Backend.start();
		Intent given = new Intent(app, SportingActivity.class).putExtra("teamName", "飞毛腿").putExtra("teamID", "t1")
				.putExtra("activeID", "a9").putExtra("memberID", "m3");
		SportingActivity race = Robolectric.buildActivity(SportingActivity.class, given).create().get();
		// Creating SportingActivity only records the service intent; it carries from =
		// "isFromSporting" and is started by hand below.
		Intent sent = shadowOf(race).getNextStartedService();
		assertEquals("isFromSporting", sent.getStringExtra("from"));
		// Granted before the service is created, so it already holds the location permission when
		// it starts.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start(sent);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		simulate(fix);
		waitFor(() -> backend.requests("/trade/ped/updateLatLng") > 0);
		// The first updateLatLng request carries latitude as X, longitude as Y, the teamID,
		// activeID and memberID extras, and the signed-in user's nickname.
		Backend.Request r = backend.requests.stream().filter(q -> q.path.endsWith("/updateLatLng")).findFirst().get();
		assertEquals("39.9", r.param("X"));
		assertEquals("116.4", r.param("Y"));
		assertEquals("t1", r.param("teamID"));
		assertEquals("a9", r.param("activeID"));
		assertEquals("m3", r.param("memberID"));
		assertEquals("小明", r.param("nick"));
		// The service sets SportingActivity.flagTime, and exactly one record is saved under it for
		// this fix.
		String first = SportingActivity.flagTime;
		assertEquals(1, TradeDBUtil.getInstance().selectRecordByFlag(first).size());

		// the stopped service hears no more fixes; another race saves under its own flag
		services.remove(0).destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		fix.setLatitude(40.1);
		simulate(fix);
		// The destroyed service no longer updates NEW_LOCATION, so it still holds the first fix's
		// 39.9 rather than 40.1.
		assertEquals(39.9, StepService.NEW_LOCATION.getLatitude(), 0);
		// A second race with activeID a10 gets a new flag time; each flag keeps one record, so the
		// second race writes nothing under the first flag.
		race = Robolectric.buildActivity(SportingActivity.class, given.putExtra("activeID", "a10")).create().get();
		start(shadowOf(race).getNextStartedService());
		simulate(fix);
		assertNotEquals(first, SportingActivity.flagTime);
		assertEquals(1, TradeDBUtil.getInstance().selectRecordByFlag(SportingActivity.flagTime).size());
		assertEquals(1, TradeDBUtil.getInstance().selectRecordByFlag(first).size());
	}

	@Test
	public void raceStartedWithAnElapsedTimeGoesOnFromIt() {
		// lasttime is 600000 ms, ten minutes, and the service's elapsed time starts there instead
		// of at 0.
		Intent given = new Intent(app, SportingActivity.class).putExtra("activeID", "a9").putExtra("lasttime", 600000L);
		SportingActivity race = Robolectric.buildActivity(SportingActivity.class, given).create().get();
		start(shadowOf(race).getNextStartedService());
		assertEquals(600000, StepService.getTime());
	}

	private void simulate(Location fix) {
		// Both timestamps are set to now for each delivery; the fix is copied, so later changes to
		// the caller's Location, as in the race test, leave a delivered fix unchanged.
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(new Location(fix));
		idle();
	}

	@Test
	public void homeTurnsCountingOnAndShowsTodaysSteps() throws InterruptedException {
		// Creating the home screen turns counting on, stamps a flag time and asks for StepService,
		// which the test then starts itself.
		ActivityController<PedNewHomeActivity> home = Robolectric.buildActivity(PedNewHomeActivity.class).create();
		assertTrue(sysp.getBoolean(key("stepDetectorState"), false));
		assertNotEquals("0", sysp.getString(key("flagtime"), "0"));
		Intent sent = shadowOf(app).getNextStartedService();
		assertEquals(StepService.class.getName(), sent.getComponent().getClassName());
		start(sent);
		walk(2);
		PedNewHomeActivity a = home.get();
		// After two steps the step label reads "2步".
		assertEquals("2步", ((TextView) a.findViewById(R.id.ped_new_step)).getText().toString());
		TypedArray light = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
		assertTrue(Color.luminance(light.getColor(0, 0)) > 0.5); // the dark text stands on a light ground
		View walking = a.findViewById(R.id.ped_new_walking);
		assertEquals(View.VISIBLE, walking.getVisibility());
		// The walking view is visible right after the steps and must later turn invisible; the
		// time label must also move off 00:00.
		waitFor(() -> walking.getVisibility() == View.INVISIBLE);
		waitFor(() -> !"00:00".equals(((TextView) a.findViewById(R.id.ped_new_time)).getText().toString()));
		home.destroy();
	}
}
