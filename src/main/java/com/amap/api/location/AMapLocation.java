/*
 * Extends the platform Location with province, city, district and area-code strings plus an error
 * object, so one value carries both a fix and whether it was obtained.
 */
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * 定位结果：系统Location加上省、市、区、区域编码和错误信息（默认成功）。
 */
public class AMapLocation extends Location {
	/**
	 * Starts as the no-argument error, whose code is success, so a result counts as successful
	 * until a failure is set.
	 */
	private AMapLocException aMapException = new AMapLocException();
	private String province;
	private String city;
	private String district;
	private String adCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location l) {
		super(l);
	}

	public AMapLocException getAMapException() {
		return aMapException;
	}

	/**
	 * Null becomes a fresh success error, so getAMapException never returns null and callers can
	 * read its code directly.
	 */
	public void setAMapException(AMapLocException e) {
		aMapException = e == null ? new AMapLocException() : e;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}
}
