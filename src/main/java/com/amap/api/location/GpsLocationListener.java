/*
 * Wraps each platform GPS fix in an AMapLocation with provider "gps", adds the place names the
 * network locator last resolved, and posts it as message 100 to the GpsLocator's handler.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

/**
 * GPS定位监听：每个GPS定位转成AMapLocation（带基站定位查到的省市区）交给LocationService的handler。
 * 在GpsLocator的字段初始化时创建，只能在回调时读取locator的字段。
 */
class GpsLocationListener implements LocationListener {
	private final GpsLocator locator;

	GpsLocationListener(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onLocationChanged(Location l) {
		AMapLocation a = new AMapLocation(l);
		a.setProvider("gps");
		LbsLocator lbs = locator.service.lbsLocator;
		// With no network locator the fix is still posted, just without place names.
		if (lbs != null) {
			lbs.copyPlace(a);
		}
		Message.obtain(locator.handler, 100, a).sendToTarget();
		// Setting lastGpsFixTime here is what makes LbsLocator.run hold back its own result for
		// one interval.
		locator.service.lastGpsFixTime = locator.service.lastUpdateTime = SystemClock.elapsedRealtime();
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
}
