/*
 * Loops on its own thread: each pass reads one network-provider location, resolves place names
 * with the platform Geocoder, fires geofence and location PendingIntents on success, and posts the
 * result, failed or not, as message 100 to the service handler unless a GPS fix came within the
 * last interval. Between passes it waits on lock for interval milliseconds; setInterval and
 * destroy notify it early. setRunning(true) must come before run starts, since the loop exits at
 * once while running is false. The fence and intent lists are copy-on-write, so other threads may
 * change them while fire iterates.
 */
package com.amap.api.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;
import com.aps.GeoFence;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * 基站（网络）定位：在自己的线程里按间隔向系统网络定位取一次位置，查出省市区后发给LocationService的handler；
 * GPS在一个间隔内有过定位时不发结果。围栏和PendingIntent用自己的定位结果触发。
 */
class LbsLocator implements Runnable {
	private final Context context;
	private final LocationService.LocationHandler handler;
	private final LocationService service;
	private final LocationManager lm;
	final Geocoder geocoder;

	/**
	 * Checked before each pass and before each wait; false makes run return instead of starting
	 * another pass.
	 */
	private volatile boolean running;
	/**
	 * Serves both as the wait between passes and as the window in which a recent GPS fix
	 * suppresses posting; default 2000 ms.
	 */
	private volatile long interval = 2000;
	/**
	 * Guarded by lock; it keeps a setInterval call that lands during a pass from being lost,
	 * because the next wait is then skipped and a new pass starts at once.
	 */
	private boolean wake;
	private final Object lock = new Object();
	/** 最后一次查到省市区的定位 */
	private volatile AMapLocation place;

	/**
	 * inside starts false, so the first fix found within the radius counts as entering and sends
	 * the intent.
	 */
	private static class Fence {
		final GeoFence fence;
		final PendingIntent intent;
		boolean inside;

		Fence(GeoFence fence, PendingIntent intent) {
			this.fence = fence;
			this.intent = intent;
		}
	}

	/**
	 * Copy-on-write lets fire and removeGeoFence remove entries while iterating over a snapshot
	 * without a ConcurrentModificationException.
	 */
	private final List<Fence> fences = new CopyOnWriteArrayList<Fence>();
	private final List<PendingIntent> intents = new CopyOnWriteArrayList<PendingIntent>();

	LbsLocator(Context context, LocationService.LocationHandler handler, LocationService service) {
		this.context = context;
		this.handler = handler;
		this.service = service;
		this.lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.geocoder = new Geocoder(context);
	}

	/** 小于等于0（如一次性定位的-1）时沿用原间隔；新请求立即唤醒线程定位一次 */
	void setInterval(long ms) {
		if (ms > 0) {
			interval = ms;
		}
		synchronized (lock) {
			wake = true;
			lock.notifyAll();
		}
	}

	void setRunning(boolean running) {
		this.running = running;
	}

	void addGeoFence(GeoFence fence, PendingIntent intent) {
		fences.add(new Fence(fence, intent));
	}

	/**
	 * Removes every matching entry, not only the first; a null intent matches any intent
	 * registered for that fence.
	 */
	void removeGeoFence(GeoFence fence, PendingIntent intent) {
		for (Fence f : fences) {
			if (f.fence.equals(fence) && (intent == null || intent.equals(f.intent))) {
				fences.remove(f);
			}
		}
	}

	void addPendingIntent(PendingIntent intent) {
		// Duplicates are skipped so each fix is sent once per PendingIntent.
		if (intent != null && !intents.contains(intent)) {
			intents.add(intent);
		}
	}

	void removePendingIntent(PendingIntent intent) {
		intents.remove(intent);
	}

	void destroy() {
		running = false;
		fences.clear();
		intents.clear();
		// Wakes a waiting run so it sees running false and returns instead of sleeping out the
		// interval.
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public void run() {
		while (running && !Thread.currentThread().isInterrupted()) {
			synchronized (lock) {
				// Cleared at the start of a pass so only requests arriving after this point cut
				// the next wait short.
				wake = false;
			}
			try {
				AMapLocation a = locate();
				// Only successful fixes drive fences and broadcasts; failed ones still reach the
				// handler below.
				if (a.getAMapException().getErrorCode() == AMapLocException.ERROR_CODE_SUCCESS) {
					fire(a);
				}
				long gps = service.lastGpsFixTime;
				// With interval 2000: a GPS fix 1500 ms ago skips posting; one 2500 ms ago, or
				// none yet (0), posts this result.
				if (gps == 0 || SystemClock.elapsedRealtime() - gps >= interval) {
					handler.obtainMessage(100, a).sendToTarget();
					service.lastUpdateTime = SystemClock.elapsedRealtime();
				}
			} catch (InterruptedException e) {
				// An interrupt during locate ends the thread; any other error is printed and the
				// loop goes on to the wait.
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			try {
				synchronized (lock) {
					// Skips the wait when setInterval ran during the pass or running was cleared.
					if (!wake && running) {
						lock.wait(interval);
					}
				}
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 取一次网络定位；没有定位、网络定位关闭或没有权限时返回失败的结果 */
	private AMapLocation locate() throws InterruptedException {
		Location l = null;
		try {
			// Either location permission is enough; a disabled network provider or a
			// SecurityException leaves l null and leads to the failure result.
			if ((granted(Manifest.permission.ACCESS_COARSE_LOCATION) || granted(Manifest.permission.ACCESS_FINE_LOCATION))
					&& lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				l = current();
			}
		} catch (SecurityException e) {
		}
		if (l == null) {
			// The non-empty message gives error code 1, so this result has no coordinates and
			// counts as failed.
			AMapLocation f = new AMapLocation("lbs");
			f.setAMapException(new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25"));
			return f;
		}
		AMapLocation a = new AMapLocation(l);
		a.setProvider("lbs");
		geocode(a);
		return a;
	}

	private boolean granted(String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	private Location current() throws InterruptedException {
		// Before Android 11 this returns the cached last network fix without waiting, which may be
		// old or null; from Android 11 a fresh fix is requested.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
			return lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		final Location[] out = new Location[1];
		final CountDownLatch latch = new CountDownLatch(1);
		CancellationSignal cancel = new CancellationSignal();
		// The executor runs the callback directly on the delivering thread, so only the latch is
		// needed to hand the result back.
		lm.getCurrentLocation(LocationManager.NETWORK_PROVIDER, cancel, new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		}, new Consumer<Location>() {
			@Override
			public void accept(Location l) {
				out[0] = l;
				latch.countDown();
			}
		});
		try {
			// After 10 seconds with no fix the request is cancelled and null comes back; an
			// interrupt also cancels before being rethrown so run can exit.
			if (!latch.await(10, TimeUnit.SECONDS)) {
				cancel.cancel();
			}
		} catch (InterruptedException e) {
			cancel.cancel();
			throw e;
		}
		return out[0];
	}

	/** 查省市区；离上次查询的位置不到1公里时沿用上次的结果 */
	private void geocode(AMapLocation a) {
		AMapLocation p = place;
		// Geocodes only when nothing is cached or the fix is over 1000 m from the cached place; a
		// fix 800 m away reuses the cached names, and without a Geocoder the cached names stay.
		if ((p == null || p.distanceTo(a) > 1000) && Geocoder.isPresent()) {
			// Any geocoder failure is swallowed, leaving the previous place in use.
			try {
				List<Address> list = geocoder.getFromLocation(a.getLatitude(), a.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					Address ad = list.get(0);
					// The cache is a copy of this fix, so later distances are measured from where
					// names were last resolved.
					p = new AMapLocation(a);
					p.setProvince(ad.getAdminArea());
					// Uses the sub-admin area when the address has no locality.
					p.setCity(ad.getLocality() != null ? ad.getLocality() : ad.getSubAdminArea());
					p.setDistrict(ad.getSubLocality());
					// 系统地址没有区域编码，用邮编代替
					p.setAdCode(ad.getPostalCode());
					place = p;
				}
			} catch (Exception e) {
			}
		}
		copyPlace(a);
	}

	/** 把最后查到的省市区写进定位结果 */
	void copyPlace(AMapLocation a) {
		// Reads the volatile field once so all four names come from the same cached place even if
		// geocode replaces it meanwhile.
		AMapLocation p = place;
		if (p != null) {
			a.setProvince(p.getProvince());
			a.setCity(p.getCity());
			a.setDistrict(p.getDistrict());
			a.setAdCode(p.getAdCode());
		}
	}

	/** 进出围栏时发送围栏的PendingIntent，每个定位发送给登记的PendingIntent；已取消的不再保留 */
	private void fire(AMapLocation a) {
		long now = System.currentTimeMillis();
		for (Fence f : fences) {
			// Expired fences are dropped before any distance check and are not sent again.
			if (f.fence.isExpired(now)) {
				fences.remove(f);
				continue;
			}
			float[] d = new float[1];
			Location.distanceBetween(a.getLatitude(), a.getLongitude(), f.fence.latitude, f.fence.longitude, d);
			// Distance in metres to the fence centre; a point exactly on the radius counts as
			// inside.
			boolean inside = d[0] <= f.fence.radius;
			// Sends only on a change of state: for a 100 m fence, fixes at 300, 50, 80 and 300 m
			// send entering once, then exiting once.
			if (inside != f.inside) {
				f.inside = inside;
				try {
					f.intent.send(context, 0, new Intent().putExtra(LocationManager.KEY_PROXIMITY_ENTERING, inside));
				} catch (PendingIntent.CanceledException e) {
					fences.remove(f);
				}
			}
		}
		for (PendingIntent pi : intents) {
			try {
				pi.send(context, 0, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, a));
			} catch (PendingIntent.CanceledException e) {
				intents.remove(pi);
			}
		}
	}
}
