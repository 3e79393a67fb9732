/*
 * Each array slot is one item whose text is its toString, so every element must be non-null. The
 * array is kept by reference, not copied.
 */
package com.veldania.priritor.trade.pedometer.time;

import android.content.Context;

/**
 * 以数组为项的滚轮适配器
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		return items[index].toString();
	}
}
