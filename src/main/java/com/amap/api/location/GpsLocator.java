/*
 * Registers GPS listeners with the system LocationManager for LocationService and reports back
 * through that service's fields and handler. requestGpsUpdates adds a satellite status listener
 * and two GPS update requests delivered on the main looper, and removeGpsUpdates removes all
 * three. onGpsStatusChanged counts the satellites used in a fix and stamps service.lastGpsFixTime,
 * and it clears the service's started flag when GPS stops. A missing location permission is
 * reported as a failed location message posted to the handler.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.amap.api.location.core.AMapLocException;

import java.util.Iterator;

public class GpsLocator {
	public LocationManager locationManager = null;
	/**
	 * Requested every 5000 ms with no distance threshold, whatever interval and distance the
	 * caller asked for.
	 */
	LocationListener keepAliveListener = new GpsKeepAliveListener(this);;
	LocationListener locationListener = new GpsLocationListener (this);
	
	private final GpsStatus.Listener gpsStatusListener = new GpsSatelliteListener(this);
	Context context;
	LocationService service;
	LocationService.LocationHandler handler;

	GpsLocator(Context context, LocationManager locationManager,
			LocationService.LocationHandler handler, LocationService service) {
		this.context = context;
		this.locationManager = locationManager;
		this.service = service;
		this.handler = handler;
	}

	void requestGpsUpdates(long timeinterval, float distance) {
		try {
			Looper looper = context.getMainLooper();
			// Prepares a looper only when the calling thread has none; updates are still delivered
			// on the main looper passed in below.
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			// The exception is swallowed so the two location requests below still run.
			try { locationManager.addGpsStatusListener(gpsStatusListener); } catch (UnsupportedOperationException ignore) {}
			locationManager.requestLocationUpdates("gps", timeinterval, distance, locationListener, looper);
			locationManager.requestLocationUpdates("gps", 5000L, 0, keepAliveListener, looper);

		} catch (SecurityException er) {
			// A SecurityException means location permission is missing; it becomes a failed
			// AMapLocation sent as what 100, which LocationService's handler treats as a location
			// result, so only listeners that accept failures receive it.
			Message msg = Message.obtain();
			AMapLocation location = new AMapLocation("");
			location.setAMapException(new AMapLocException("\u83b7\u53d6\u57fa\u7ad9/WiFi\u4fe1\u606f\u4e3a\u7a7a\u6216\u5931\u8d25"));
			location.setProvider("gps");
			msg.obj = location;
			msg.what = 100;
			if (handler != null) {
				handler.sendMessage(msg);
			}
		} catch (Throwable e) {
			// Any other failure is only printed, and no listener hears of it.
			e.printStackTrace();
		}
	}

	void initGps() {
	}

	void removeGpsUpdates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
		}
		if (gpsStatusListener != null) {
			try { locationManager.removeGpsStatusListener(gpsStatusListener); } catch (UnsupportedOperationException ignore) {}
		}
		if(keepAliveListener != null){
			locationManager.removeUpdates(keepAliveListener);
		}
	}


	void onGpsStatusChanged(int what, GpsStatus status) {
		switch (what) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				int m = status.getMaxSatellites();
				// Stops once the count passes the reported maximum number of satellites.
				Iterator<GpsSatellite> it = status.getSatellites().iterator();
				int n = 0;
				while (it.hasNext() && n <= m) {
					GpsSatellite temp = it.next();
					if (temp.usedInFix()) {
						n++;
					}
				}
				// For example, four satellites used in a fix give n = 4, so the fix time is set
				// from elapsedRealtime, a clock that counts from boot.
				if (n >= 3) {
					service.lastGpsFixTime = SystemClock.elapsedRealtime();
				}
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				break;
			case GpsStatus.GPS_EVENT_STARTED:
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				service.setStarted(false);
				break;
		}
	}

}
