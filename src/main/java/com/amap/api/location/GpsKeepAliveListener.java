/*
 * Platform listener whose only effect is stamping the service's lastGpsFixTime on each fix; the
 * fix is dropped and other callbacks do nothing.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.SystemClock;

/**
 * 保持GPS运行的监听（5秒一次）：不转发定位，只记下GPS仍有定位的时间，让基站定位在这段时间里不发结果。
 */
class GpsKeepAliveListener implements LocationListener {
	private final GpsLocator locator;

	GpsKeepAliveListener(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onLocationChanged(Location l) {
		// Uses the same elapsed-realtime clock that LbsLocator.run subtracts this value from.
		locator.service.lastGpsFixTime = SystemClock.elapsedRealtime();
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
