/*
 * Items are computed, not stored: index i shows minValue + i followed by the unit. For example, 1
 * to 12 with "月" gives 12 items, and index 0 is "1月".
 */
package com.veldania.priritor.trade.pedometer.time;

import android.content.Context;

/**
 * minValue 到 maxValue 的数字滚轮适配器，可带单位（年、月、日...）
 */
public class NumericWheelAdapter extends AbstractWheelTextAdapter {

	private int minValue;
	private int maxValue;
	private String textType = "";

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		super(context);
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	/** 每项数字后面的单位 */
	public void setTextType(String textType) {
		this.textType = textType;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, hence the + 1.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		return (minValue + index) + textType;
	}
}
