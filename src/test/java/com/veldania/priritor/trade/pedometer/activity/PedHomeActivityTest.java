/*
 * Exercises the outdoor pedometer page under Robolectric, driving it the way the app does. Each
 * test first builds the pedometer home, which fires a StepService start. It then opens the page,
 * feeds steps through StepServiceTest.walk and fixes through the shadow LocationManager, and
 * checks views, SYSharedPreferences keys and saved rows. The page and the service meet in the
 * static StepService.points and StepService.mapflag, so every test builds the home before opening
 * the page. Controllers kept in fields are destroyed in tearDown, page before service, and a fake
 * Backend is stopped last when a test started one.
 */
package com.veldania.priritor.trade.pedometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.idle;
import static testing.Waits.waitFor;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.db.TradeDBUtil;
import com.veldania.priritor.trade.pedometer.model.StepItem;
import com.veldania.priritor.trade.pedometer.service.StepService;
import com.veldania.priritor.trade.pedometer.service.StepServiceTest;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.trade.util.TradeSharedPreferences;
import com.veldania.priritor.utils.SYSharedPreferences;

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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.Backend;

/**
 * The shadow clock from StepServiceTest is installed for every test here, alongside that test's
 * own walk and reset helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StepServiceTest.PacedClock.class)
public class PedHomeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SYSharedPreferences sysp = SYSharedPreferences.getInstance();
	/**
	 * Kept so tearDown can destroy the service that home() built; null if a test never calls
	 * home().
	 */
	private ServiceController<StepService> service;
	private ActivityController<PedHomeActivity> page;
	/**
	 * Only the full-session test starts a backend; elsewhere it stays null and tearDown skips it.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		// Resets the pedometer state shared with StepServiceTest, including the static points
		// list, so one test's trace cannot leak into the next.
		StepServiceTest.freshPedometer();
		// Both location permissions are granted up front so tests that simulate fixes reach the
		// page's location handling.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@After
	public void tearDown() throws InterruptedException {
		if (page != null) {
			page.destroy();
		}
		if (service != null) {
			service.destroy();
		}
		// A short pause lets work still queued off the main thread finish before the backend it
		// may call is stopped.
		Thread.sleep(50);
		if (backend != null) {
			backend.stop();
		}
	}

	/** The pedometer home turns counting on and starts the service; the host creates it. */
	private PedNewHomeActivity home() {
		PedNewHomeActivity home = Robolectric.buildActivity(PedNewHomeActivity.class).create().get();
		// Robolectric only records startService calls, so the intent the home just fired is taken
		// and its service is created and started by hand; without this no StepService would count
		// steps.
		service = Robolectric.buildService(StepService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return home;
	}

	private PedHomeActivity open() {
		// setup() runs the page through create, start, resume and visible; the controller is kept
		// so tearDown can destroy it.
		page = Robolectric.buildActivity(PedHomeActivity.class).setup();
		return page.get();
	}

	private static void walk(int steps) {
		StepServiceTest.walk(steps);
		// Drains queued main-looper work so the page's views show the new count before the caller
		// asserts.
		idle();
	}

	private static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Fills accuracy and both timestamps so the fix is complete; callers can still change the
		// provider, as the session test does for a network fix.
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	private static String text(PedHomeActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, String name) throws Exception {
		// Passing a Class reads a static field with a null receiver; getDeclaredField finds only
		// fields declared on that exact class, not inherited ones.
		Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass();
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o instanceof Class ? null : o);
	}

	private static void near(LatLng want, LatLng got) {
		// A tolerance of 1e-5 degrees is roughly a metre of latitude.
		assertEquals(want.latitude, got.latitude, 1e-5);
		assertEquals(want.longitude, got.longitude, 1e-5);
	}

	private static String key(String name) {
		// Maps a plain name to the preference key PedUtils builds, so tests read and write the
		// same keys the page does.
		return PedUtils.getPerenceByName(name);
	}

	@Test
	public void sessionFromHomeCountsTracesAndFinishesIntoSavedRecord() throws Exception {
		backend = Backend.start();
		PedNewHomeActivity home = home();
		// These three steps come before the session. The saved row later holds 7 (3 + 4) while the
		// page shows only the 4 taken after it opened.
		walk(3);
		// the network locator names the city; the page's first fix with it asks for the weather
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location net = fix(39.90, 116.40);
		net.setProvider(LocationManager.NETWORK_PROVIDER);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, net);
		LocationManagerProxy.getInstance(app).setGpsEnable(true);
		Address beijing = new Address(Locale.CHINA);
		beijing.setLocality("北京市");
		// The geocoder is reached by reflection through the static LocationService instance and
		// its lbsLocator, so its shadow can answer with the prepared locality.
		Geocoder geocoder = field(field(field(Class.forName("com.amap.api.location.LocationService"), "instance"), "lbsLocator"), "geocoder");
		shadowOf(geocoder).setFromLocation(Collections.singletonList(beijing));

		home.findViewById(R.id.ped_new_outdoor).performClick();
		Intent opened = shadowOf(home).getNextStartedActivity();
		assertEquals(PedHomeActivity.class.getName(), opened.getComponent().getClassName());
		// The page is built from the intent the home fired, so it receives the same extras the app
		// would pass.
		page = Robolectric.buildActivity(PedHomeActivity.class, opened).setup();
		PedHomeActivity a = page.get();
		assertEquals("户外助手", text(a, R.id.activity_bar_title));
		String session = sysp.getString(key("mapflagtime"), "0");
		// The session id the page stored under mapflagtime must equal the one the service stamps
		// on its points.
		assertEquals(session, StepService.mapflag);

		waitFor(() -> "霾".equals(text(a, R.id.ped_weather)));
		assertEquals(View.GONE, a.findViewById(R.id.load_root).getVisibility());
		assertEquals("北京市", sysp.getString("KEY_CITY", ""));
		// The fetched weather is cached as JSON under card_weather_info; only the presence of a
		// value from the backend's reply is checked.
		assertTrue(sysp.getString("card_weather_info", "").contains("156"));

		walk(4);
		// Shows 4, not 7: the three steps walked before the session are excluded.
		assertEquals("4", text(a, R.id.ped_speed));
		shadowOf(lm).simulateLocation(fix(39.9000, 116.4000));
		shadowOf(lm).simulateLocation(fix(39.9010, 116.4000));
		// The two fixes are 0.001 degrees of latitude apart, about 111 m. That is under the 500 m
		// break distance, so they form a single polyline.
		waitFor(() -> StepService.points.size() == 2);
		idle();
		List<Polyline> trace = field(a, "polylines");
		assertEquals(1, trace.size());

		a.findViewById(R.id.ped_index_stop).performClick();
		a.findViewById(R.id.ped_index_finish).performClick();
		// Finishing clears the drawn trace and turns pedMap off before HistoryMarkerActivity opens
		// with the session's StepItem.
		assertTrue(trace.isEmpty());
		assertFalse(sysp.getBoolean(key("pedMap"), true));
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(HistoryMarkerActivity.class.getName(), detail.getComponent().getClassName());
		StepItem shown = (StepItem) detail.getSerializableExtra("stepItem");
		assertEquals(4, shown.step);
		assertEquals(1, detail.getIntExtra("from", 0));
		List<StepItem> rows = TradeDBUtil.getInstance().selectRecordByFlagAllMap(session, 0);
		StepItem saved = rows.get(rows.size() - 1);
		assertEquals(4, saved.racetype);
		assertEquals(7, saved.step);
		// Finishing also triggers a lastTime request to the backend, which arrives asynchronously
		// and so is waited for.
		waitFor(() -> backend.requests("/trade/ped/lastTime") > 0);
	}

	@Test
	public void countersAreTotalsMinusTheSavedBaseline() {
		home();
		walk(5);
		sysp.putBoolean(key("pedMap"), true);
		sysp.putInt(key("pedMapStep"), 2);
		sysp.putFloat(key("pedMapDistance"), 0.01f);
		PedHomeActivity a = open();
		// The displayed count is total minus saved baseline: 5 − 2 = 3, and after two more steps 7
		// − 2 = 5.
		assertEquals("3", text(a, R.id.ped_speed));
		assertEquals("0.0", text(a, R.id.ped_distance)); // a baseline above the total shows no distance
		walk(2);
		assertEquals("5", text(a, R.id.ped_speed));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back finishes the page but leaves the baseline and pedMap in place, so the session
		// survives leaving the screen.
		assertTrue(a.isFinishing());
		assertEquals(2, sysp.getInt(key("pedMapStep"), 0));
		assertTrue(sysp.getBoolean(key("pedMap"), false));
	}

	@Test
	public void cachedWeatherWithAPmPlaceholderIsShown() {
		// Opens with this cached weather and no network, so the "-" PM2.5 placeholder must be
		// shown as it is.
		sysp.putString("card_weather_info",
				"{\"data\":{\"pm25\":\"-\",\"WS\":\"微风\",\"weather\":\"晴\",\"tempMin\":3,\"tempMax\":12}}");
		home();
		PedHomeActivity a = open();
		assertEquals("-", text(a, R.id.ped_pm25));
		assertEquals("晴", text(a, R.id.ped_weather));
	}

	@Test
	public void traceBreaksAtGapsOf500mAndWidthFollowsZoom() throws Exception {
		home();
		PedHomeActivity a = open();
		LatLng p1 = new LatLng(39.9000, 116.4000);
		LatLng p2 = new LatLng(39.9040, 116.4000); // 445 m on
		LatLng p3 = new LatLng(39.9090, 116.4000); // 556 m on: a gap
		LatLng p4 = new LatLng(39.9100, 116.4000);
		StepService.points.addAll(Arrays.asList(p1, p2, p3, p4));
		// Each broadcast makes the page redraw from StepService.points; the second must replace
		// the first drawing, or four polylines would result.
		app.sendBroadcast(new Intent("pedometer.send.ll"));
		idle();
		app.sendBroadcast(new Intent("pedometer.send.ll")); // a redraw replaces the trace
		idle();
		List<Polyline> trace = field(a, "polylines");
		// p2 to p3 spans 0.005 degrees, about 556 m, which is over 500 m, so the trace splits into
		// p1–p2 and p3–p4. The two markers sit on either side of that gap.
		assertEquals(2, trace.size());
		near(p1, trace.get(0).getPoints().get(0));
		near(p2, trace.get(0).getPoints().get(1));
		near(p3, trace.get(1).getPoints().get(0));
		near(p4, trace.get(1).getPoints().get(1));
		List<Marker> ends = field(a, "markerList");
		assertEquals(2, ends.size());
		near(p2, ends.get(0).getPosition());
		near(p3, ends.get(1).getPosition());

		AMap map = field(a, "aMap");
		float[][] zoomWidth = { { 17, 24 }, { 8, 14 }, { 10, 10 } };
		for (float[] zw : zoomWidth) {
			map.moveCamera(CameraUpdateFactory.zoomTo(zw[0]));
			// The page's camera handler is called directly with the new position so each
			// polyline's width is recomputed for that zoom.
			a.onCameraChangeFinish(map.getCameraPosition());
			for (Polyline p : trace) {
				assertEquals(zw[1], p.getWidth(), 0);
			}
		}
	}

	@Test
	public void exitAsksUntilDontAskAgainIsTicked() {
		home();
		PedHomeActivity a = open();
		a.findViewById(R.id.activity_exit_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Cancel closes the prompt without leaving the page.
		d.findViewById(R.id.commen_dialog_cancel).performClick();
		assertFalse(a.isFinishing());
		a.findViewById(R.id.activity_exit_text).performClick();
		d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.commen_dialog_check)).setChecked(true);
		d.findViewById(R.id.commen_dialog_ok).performClick();
		assertTrue(a.isFinishing());
		// Ticking the box and confirming stores 1 under walkerPEDHOMEEXIT.
		assertEquals(1, TradeSharedPreferences.getInstance().getInt("walkerPEDHOMEEXIT", -1));
		page.destroy();

		ShadowDialog.reset();
		PedHomeActivity b = open();
		b.findViewById(R.id.activity_exit_btn).performClick();
		// With the preference already stored, a new page's exit button finishes at once and no
		// dialog is created.
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(b.isFinishing());
	}
}
