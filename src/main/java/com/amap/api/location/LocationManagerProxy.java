/*
 * Lightweight handle over the application context and system LocationManager. Request and GPS
 * calls fetch the shared LocationService through getInstance on every call, while removeUpdates
 * and destroy act only on an instance that already exists. Checks and teardown of the shared
 * instance run under the LocationService class lock.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.LocationManager;

/**
 * 定位入口：把请求交给进程内唯一的LocationService。
 * 每次调用都重新取服务，destroy之后同一个proxy仍可使用。
 */
public class LocationManagerProxy {
	private final Context app;
	private final LocationManager lm;

	private LocationManagerProxy(Context app) {
		this.app = app;
		this.lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		// Falls back to the given context when it has no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (LocationService.class) {
			// 换了Application（新的进程环境）时，旧服务绑定的Context和LocationManager不能再用
			if (LocationService.instance != null && LocationService.appContext != app) {
				LocationService.destroyInstance();
			}
		}
		// Every call returns a new proxy; only the service behind it is shared.
		return new LocationManagerProxy(app);
	}

	private LocationService svc() {
		return LocationService.getInstance(app, app, lm);
	}

	/**
	 * provider为"lbs"（基站+GPS）或"gps"。minTime为-1时只定位一次，并且失败的结果也会回调。
	 */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (listener != null) {
			svc().requestLocationUpdates(minTime, minDistance, listener, provider, minTime == -1);
		}
	}

	public void setGpsEnable(boolean enable) {
		svc().setGpsEnabled(enable);
	}

	public void removeUpdates(AMapLocationListener listener) {
		// Reads the instance directly instead of svc(), so removing a listener never creates a
		// service.
		LocationService s = LocationService.instance;
		if (listener != null && s != null) {
			s.removeLocationUpdates(listener);
		}
	}

	/** 只有没有监听时才释放服务，其它使用者登记的监听继续收到定位 */
	public void destroy() {
		// The class lock keeps the empty check and the teardown together, the same lock
		// getInstance holds around its check.
		synchronized (LocationService.class) {
			if (LocationService.instance != null && LocationService.instance.listeners.isEmpty()) {
				LocationService.destroyInstance();
			}
		}
	}
}
