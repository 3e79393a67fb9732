/*
 * Platform LocationListener with an extra onLocationChanged overload taking an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * 定位监听：LocationService在主线程回调onLocationChanged(AMapLocation)。
 */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
