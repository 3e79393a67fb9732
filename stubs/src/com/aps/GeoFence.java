package com.aps;

/**
 * Stand-in for the location vendor's com.aps.GeoFence (not on Maven Central): a circle (centre and
 * radius in metres) with an expiration like LocationManager.addProximityAlert (ms, -1 = never).
 * Equal fences have the same centre and radius.
 */
public class GeoFence {
	public double latitude;
	public double longitude;
	public float radius;
	private long expiration = -1;
	private long addedAt = System.currentTimeMillis();

	public void setExpiration(long ms) {
		expiration = ms;
		addedAt = System.currentTimeMillis();
	}

	/** True once the duration given to setExpiration has passed. */
	public boolean isExpired(long now) {
		return expiration >= 0 && now - addedAt > expiration;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof GeoFence)) {
			return false;
		}
		GeoFence f = (GeoFence) o;
		return f.latitude == latitude && f.longitude == longitude && f.radius == radius;
	}

	@Override
	public int hashCode() {
		long h = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
		return (int) (h ^ (h >>> 32)) * 31 + Float.floatToIntBits(radius);
	}
}
