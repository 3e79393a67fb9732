/*
 * Builds its only child at construction: a LinearLayout wrapping a GridView. Callers reach the
 * grid through getGridView to set its adapter, width and columns.
 */
package com.veldania.priritor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * 横向滚动的一行网格：LinearLayout 里放一个 GridView，宽高与列数由使用方设置。
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

	private final GridView gridView;

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A HorizontalScrollView takes a single direct child, so the grid sits inside a
		// LinearLayout.
		LinearLayout layout = new LinearLayout(context);
		gridView = new GridView(context);
		// WRAP_CONTENT lets the grid be as wide as the caller sets it, and that width is what the
		// view scrolls across.
		layout.addView(gridView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(layout);
	}

	public GridView getGridView() {
		return gridView;
	}
}
