/*
 * Relays each GPS status event, with the status read from the GpsLocator's location manager, to
 * GpsLocator.onGpsStatusChanged.
 */
package com.amap.api.location;

import android.location.GpsStatus;

/**
 * 卫星状态监听：取当前GpsStatus交给GpsLocator.onGpsStatusChanged。
 * Android 11以上的目标版本不再回调GpsStatus，那时由GPS定位监听记录定位时间。
 */
class GpsSatelliteListener implements GpsStatus.Listener {
	private final GpsLocator locator;

	GpsSatelliteListener(GpsLocator locator) {
		this.locator = locator;
	}

	@Override
	public void onGpsStatusChanged(int event) {
		GpsStatus status = null;
		// Any error here, such as a missing permission, leaves status null.
		try {
			status = locator.locationManager.getGpsStatus(null);
		} catch (Throwable ignore) {
		}
		// A satellite-status event is dropped when no status could be read; other events pass on
		// even with null.
		if (status != null || event != GpsStatus.GPS_EVENT_SATELLITE_STATUS) {
			locator.onGpsStatusChanged(event, status);
		}
	}
}
