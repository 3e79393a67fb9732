/*
 * Saves the latest successful fix's coordinates, accuracy, time, provider and place names to a
 * private SharedPreferences file, and load rebuilds an AMapLocation from them, or returns null if
 * nothing was ever saved.
 */
package com.amap.api.location.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.location.AMapLocation;

/**
 * 把最后一次成功的定位存入SharedPreferences，供getLastLocation在没有新定位时读取。
 */
public class LocationCache {
	private static final String NAME = "amap_location_cache";

	/** 失败的定位不覆盖上一次成功的定位 */
	public static void save(Context ctx, AMapLocation loc) {
		// A null context or location is ignored as well.
		if (ctx == null || loc == null || loc.getAMapException().getErrorCode() != AMapLocException.ERROR_CODE_SUCCESS) {
			return;
		}
		// Coordinates go in as raw long bits because SharedPreferences has no double type and a
		// float would lose precision.
		ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putLong("lat", Double.doubleToRawLongBits(loc.getLatitude()))
				.putLong("lng", Double.doubleToRawLongBits(loc.getLongitude()))
				.putFloat("accuracy", loc.getAccuracy())
				.putLong("time", loc.getTime())
				.putString("provider", loc.getProvider())
				.putString("province", loc.getProvince())
				.putString("city", loc.getCity())
				.putString("district", loc.getDistrict())
				.putString("adCode", loc.getAdCode())
				.apply();
	}

	public static AMapLocation load(Context ctx) {
		SharedPreferences sp = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		// The lat key marks a saved fix, since save writes all keys in one edit.
		if (!sp.contains("lat")) {
			return null;
		}
		// The rebuilt fix keeps the default success error; any missing key falls back to "lbs",
		// zero or null.
		AMapLocation loc = new AMapLocation(sp.getString("provider", "lbs"));
		loc.setLatitude(Double.longBitsToDouble(sp.getLong("lat", 0)));
		loc.setLongitude(Double.longBitsToDouble(sp.getLong("lng", 0)));
		loc.setAccuracy(sp.getFloat("accuracy", 0));
		loc.setTime(sp.getLong("time", 0));
		loc.setProvince(sp.getString("province", null));
		loc.setCity(sp.getString("city", null));
		loc.setDistrict(sp.getString("district", null));
		loc.setAdCode(sp.getString("adCode", null));
		return loc;
	}
}
