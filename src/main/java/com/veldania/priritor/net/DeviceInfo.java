/*
 * Static device and app version data: deviceName is built once from Build fields, and
 * getAppVersionName asks the PackageManager for this package's versionName.
 */
package com.veldania.priritor.net;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.veldania.priritor.MainApplication;

/**
 * 设备与应用版本信息
 */
public class DeviceInfo {

	/** 设备名（厂商 + 型号），不为 null */
	public static String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

	/** 应用的 versionName，取不到时返回 "" */
	public static String getAppVersionName() {
		try {
			MainApplication app = MainApplication.getInstance();
			PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
			return info.versionName == null ? "" : info.versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
