/*
 * Holds one listener's request settings: interval, distance, provider, and whether failed fixes
 * are delivered.
 */
package com.amap.api.location;

/**
 * 一次定位请求的登记。同一个监听只登记一次，equals/hashCode只看监听本身。
 */
class ListenerRegistration {
	long interval;
	float distance;
	AMapLocationListener listener;
	String provider;
	boolean sendFailedLocation;

	ListenerRegistration(long interval, float distance, AMapLocationListener listener, String provider,
			boolean sendFailedLocation) {
		this.interval = interval;
		this.distance = distance;
		this.listener = listener;
		this.provider = provider;
		this.sendFailedLocation = sendFailedLocation;
	}

	@Override
	public boolean equals(Object o) {
		// Compares listeners by reference, so a listener that overrides equals is still matched
		// only against itself.
		return o instanceof ListenerRegistration && ((ListenerRegistration) o).listener == listener;
	}

	@Override
	public int hashCode() {
		// identityHashCode agrees with the reference test in equals, keeping hash-based
		// collections consistent.
		return System.identityHashCode(listener);
	}
}
