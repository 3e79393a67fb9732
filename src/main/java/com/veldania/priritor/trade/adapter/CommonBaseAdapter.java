/*
 * Base list adapter backed by one internal ArrayList; getDatas returns that live list for callers
 * to fill, and the count, item and id methods all read it.
 */
package com.veldania.priritor.trade.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** 列表适配器基类：持有数据列表，子类实现 getView */
public abstract class CommonBaseAdapter<E> extends BaseAdapter {

	private final List<E> datas = new ArrayList<E>();

	public List<E> getDatas() {
		return datas;
	}

	/**
	 * Does not call notifyDataSetChanged; callers must do that after changing the list.
	 */
	public void clearData() {
		datas.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public E getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids are not stable when the list changes.
		return position;
	}
}
