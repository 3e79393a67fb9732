/*
 * Subclasses supply only the item count and the item text. getItem builds or reuses a TextView and
 * restyles it on every call, so a color or size change applies from the next item fetched.
 */
package com.veldania.priritor.trade.pedometer.time;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字项：WheelView 用它取项数和每项的 TextView
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	/**
	 * An opaque grey in ARGB form.
	 */
	private int textColor = 0xff585858;
	private int textSize = 18;// sp

	protected AbstractWheelTextAdapter(Context context) {
		this.context = context;
	}

	public abstract int getItemsCount();

	public abstract CharSequence getItemText(int index);

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** 设置项的字号、颜色与居中 */
	protected void configureTextView(TextView view) {
		view.setTextColor(textColor);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		view.setGravity(Gravity.CENTER);
		view.setMaxLines(1);
	}

	/** 第 index 项的视图，convertView 不为空时复用 */
	public TextView getItem(int index, TextView convertView) {
		TextView view = convertView;
		if (view == null) {
			view = new TextView(context);
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		// Text and style are both reapplied, because a reused view may still hold another index's
		// text.
		view.setText(getItemText(index));
		configureTextView(view);
		return view;
	}
}
