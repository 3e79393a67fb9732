package com.veldania.priritor.trade.pedometer.time;

/**
 * 滚轮当前项变化的监听
 */
public interface OnWheelChangedListener {
	/**
	 * 当前项由 oldValue 变为 newValue
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
