/*
 * Robolectric tests of LocationService through LocationManagerProxy. Fixes come from the shadow
 * LocationManager and addresses from a shadowed geocoder, and each Recorder keeps the AMapLocation
 * values it receives. waitFor waits until a condition holds, because delivery is asynchronous.
 * tearDown destroys the singleton, so each test builds a fresh service.
 */
package com.amap.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import com.amap.api.location.core.AMapLocException;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

	static class Recorder implements AMapLocationListener {
		/**
		 * A CopyOnWriteArrayList lets callbacks add entries while the test thread reads them.
		 */
		final List<AMapLocation> got = new CopyOnWriteArrayList<AMapLocation>();

		@Override
		public void onLocationChanged(AMapLocation location) {
			got.add(location);
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		AMapLocation last() {
			return got.get(got.size() - 1);
		}
	}

	private Application app;
	private LocationManager lm;
	private ShadowLocationManager shadowLm;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowLm = shadowOf(lm);
	}

	@After
	public void tearDown() {
		LocationService.destroyInstance();
	}

	private static Location fix(String provider, double lat, double lng) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(20);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	/** Grants the permission and gives the network provider a fresh fix that the geocoder names. */
	private LocationManagerProxy networkAt(double lat, double lng, String city, String postalCode) {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowLm.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix("network", lat, lng));
		// The proxy is fetched before the geocoder is shadowed, and the geocoder is reached
		// through LocationService.instance.
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
		proxy.setGpsEnable(true);
		// This one address answers every geocoder lookup, so later fixes keep the city given here.
		Address a = new Address(Locale.CHINA);
		a.setAdminArea(city);
		a.setLocality(city);
		a.setSubLocality("东城区");
		a.setPostalCode(postalCode);
		shadowOf(LocationService.instance.lbsLocator.geocoder).setFromLocation(Collections.singletonList(a));
		return proxy;
	}

	/**
	 * Counts threads with any LbsLocator frame on their stack; the break counts each thread at
	 * most once.
	 */
	private static int lbsThreads() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(LbsLocator.class.getName())) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void networkAndGpsFixesReachListenersAndOneUsersDestroyKeepsTheOther() throws Exception {
		LocationManagerProxy step = networkAt(39.90, 116.40, "北京市", "100010");
		Recorder trace = new Recorder();
		// A periodic request with 30000 as the interval and 2 as the distance. The first answer
		// comes from the network fix, reported under provider "lbs" with the geocoded city.
		step.requestLocationData("lbs", 30000, 2, trace);
		step.setGpsEnable(true);
		waitFor(() -> !trace.got.isEmpty());
		assertEquals("lbs", trace.last().getProvider());
		assertEquals("北京市", trace.last().getCity());
		assertEquals(AMapLocException.ERROR_CODE_SUCCESS, trace.last().getAMapException().getErrorCode());

		// A GPS fix is reported as "gps" and still carries the city.
		shadowLm.simulateLocation(fix("gps", 39.91, 116.41));
		waitFor(() -> "gps".equals(trace.last().getProvider()));
		assertEquals(39.91, trace.last().getLatitude(), 1e-9);
		assertEquals("北京市", trace.last().getCity());

		// the map page: a one-shot request, then its deactivate() on destroy
		LocationManagerProxy map = LocationManagerProxy.getInstance(app);
		Recorder dot = new Recorder();
		map.requestLocationData("lbs", -1, 10, dot);
		map.setGpsEnable(true);
		shadowLm.simulateLocation(fix("gps", 39.92, 116.42));
		waitFor(() -> dot.got.size() == 1);
		// Removing and destroying the map's proxy must not stop the shared service: trace still
		// receives the 39.93 fix, while dot stays at one.
		map.removeUpdates(dot);
		map.destroy();
		shadowLm.simulateLocation(fix("gps", 39.93, 116.43));
		waitFor(() -> trace.last().getLatitude() == 39.93);
		assertEquals(1, dot.got.size());
	}

	@Test
	public void serviceMadeAgainOnAThreadWithoutALooperStillDelivers() throws Exception {
		// The service is made, destroyed and made again on a plain thread with no Looper. The
		// later request on the test thread must still get the GPS fix.
		Thread worker = new Thread(() -> {
			LocationService.getInstance(app, app, lm);
			LocationService.destroyInstance();
			LocationService.getInstance(app, app, lm);
		});
		worker.start();
		worker.join();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Recorder trace = new Recorder();
		LocationManagerProxy.getInstance(app).requestLocationData("gps", 1000, 0, trace);
		shadowLm.simulateLocation(fix("gps", 39.91, 116.41));
		waitFor(() -> !trace.got.isEmpty());
	}

	@Test
	public void withoutPermissionOnlyTheOneShotListenerGetsTheFailureAndIsDropped() throws Exception {
		// No permission is granted here. The one-shot listener gets a failure location with a
		// non-success code and latitude 0, and is then removed. The periodic listener gets nothing
		// and stays as the only registered listener.
		shadowLm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
		Recorder trace = new Recorder();
		Recorder dot = new Recorder();
		proxy.requestLocationData("lbs", 30000, 2, trace);
		proxy.requestLocationData("lbs", -1, 10, dot);
		waitFor(() -> !dot.got.isEmpty());
		assertNotEquals(AMapLocException.ERROR_CODE_SUCCESS, dot.last().getAMapException().getErrorCode());
		assertEquals(0, dot.last().getLatitude(), 0);
		assertTrue(trace.got.isEmpty());
		assertEquals(1, LocationService.instance.listeners.size());
		assertTrue(LocationService.instance.listeners.get(0).listener == trace);
	}

	@Test
	public void providersStartTheirLocatorsAndOnlyOneLbsThreadRuns() throws Exception {
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(app);
		proxy.requestLocationData("wifi", 1000, 0, new Recorder());
		// The "wifi" request starts no GPS updates. After the "gps" request the test expects two
		// GPS location requests and still no LBS thread.
		assertEquals(0, shadowLm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		proxy.requestLocationData("gps", 1000, 0, new Recorder());
		assertEquals(2, shadowLm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		assertEquals(0, lbsThreads());
		// Two lbs requests with different intervals share one LbsLocator thread. The 300 ms sleep
		// gives that thread time to start, and all four listeners stay registered.
		proxy.requestLocationData("lbs", 1000, 0, new Recorder());
		proxy.requestLocationData("lbs", 5000, 0, new Recorder());
		Thread.sleep(300);
		assertEquals(1, lbsThreads());
		assertEquals(4, LocationService.instance.listeners.size());
	}

	@Test
	public void lastListenerGoneStopsEverythingAndTheCacheAnswersTheLastLocation() throws Exception {
		LocationManagerProxy proxy = networkAt(39.90, 116.40, "北京市", "100010");
		Recorder trace = new Recorder();
		proxy.requestLocationData("lbs", 30000, 2, trace);
		waitFor(() -> !trace.got.isEmpty());
		shadowLm.simulateLocation(fix("gps", 31.23, 121.47));
		waitFor(() -> trace.got.stream().anyMatch(l -> "gps".equals(l.getProvider())));
		// Removing the last listener must end GPS updates and let the LBS thread exit.
		proxy.removeUpdates(trace);
		assertEquals(0, shadowLm.getLocationRequests(LocationManager.GPS_PROVIDER).size());
		waitFor(() -> lbsThreads() == 0);
		// After destroy the instance is gone, yet a new one answers getLastLocation with the last
		// delivered fix: the GPS latitude with the network city.
		proxy.destroy();
		assertNull(LocationService.instance);
		AMapLocation cached = LocationService.getInstance(app, app, lm).getLastLocation();
		assertEquals(trace.last().getLatitude(), cached.getLatitude(), 0);
		assertEquals("北京市", cached.getCity());
	}

	@Test
	public void weatherIsAskedOfTheBackendForTheLocationsCity() throws Exception {
		// Backend.start runs the test backend, and the finally block stops it even when an
		// assertion fails.
		Backend backend = Backend.start();
		try {
			LocationManagerProxy proxy = networkAt(31.23, 121.47, "上海市", "200000");
			Recorder dot = new Recorder();
			proxy.requestLocationData("lbs", -1, 10, dot);
			waitFor(() -> !dot.got.isEmpty());
			JSONObject[] weather = new JSONObject[1];
			// requestWeather passes its result to the callback as a JSONObject, and the test reads
			// weather and pm25 from it.
			LocationService.instance.requestWeather(1, (type, data) -> weather[0] = data);
			waitFor(() -> weather[0] != null);
			assertEquals("多云", weather[0].getString("weather"));
			assertEquals(48, Integer.parseInt(weather[0].getString("pm25")));
			// The first backend request's params field must hold the UTF-8 percent-encoding
			// checked here, tying the weather query to the geocoded city.
			assertTrue(backend.requests.get(0).param("params").contains("%E4%B8%8A%E6%B5%B7"));
		} finally {
			backend.stop();
		}
	}
}
