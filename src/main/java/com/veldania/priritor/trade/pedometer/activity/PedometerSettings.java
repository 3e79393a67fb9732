/*
 * Typed reads over TradeSharedPreferences for step length, body weight and the wake setting, plus
 * writes of the service-running flag and a last-seen time, both stored as strings.
 */
package com.veldania.priritor.trade.pedometer.activity;

import com.veldania.priritor.trade.util.TradeSharedPreferences;

/**
 * 计步设置（存于 TradeSharedPreferences）：步长（厘米存储，默认 70）、体重（千克，默认 60）、
 * 锁屏时是否重取唤醒锁，以及计步服务的运行标记
 */
public class PedometerSettings {

	private TradeSharedPreferences mSettings;

	public PedometerSettings(TradeSharedPreferences settings) {
		mSettings = settings;
	}

	/** 步长，米 */
	public float getStepLength() {
		// Stored as whole centimetres: the default 70 becomes 0.7 m.
		return mSettings.getInt("step_length", 70) / 100f;
	}

	/** 体重，千克 */
	public float getBodyWeight() {
		return mSettings.getInt("body_weight", 60);
	}

	public boolean wakeAggressively() {
		return mSettings.getBoolean("wake_aggressively", false);
	}

	public void saveServiceRunningWithTimestamp(boolean running) {
		saveServiceRunning(running, System.currentTimeMillis());
	}

	/**
	 * Stores last_seen as 0 instead of the current time.
	 */
	public void saveServiceRunningWithNullTimestamp(boolean running) {
		saveServiceRunning(running, 0);
	}

	public void clearServiceRunning() {
		saveServiceRunning(false, 0);
	}

	private void saveServiceRunning(boolean running, long timestamp) {
		// Written as text: clearServiceRunning stores "false" and "0".
		mSettings.putString("service_running", running + "");
		mSettings.putString("last_seen", timestamp + "");
	}

}
