/*
 * A ListView that calls onRefresh once when the user drags down more than 60 dp while the list is
 * at its top. refreshing then blocks further calls until stopRefresh clears it on the main thread.
 * The owner must feed firstVisibleItem from its scroll listener, as the view does not track it.
 */
package com.veldania.priritor.live.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 下拉加载更早消息的列表：在顶部向下拉过一段距离时回调 onRefresh，直到 stopRefresh
 */
public class HeaderListView extends ListView {

	public interface RefreshListener {
		void onRefresh();
	}

	private RefreshListener refreshListener;
	private boolean refreshing;
	private int scrollState, firstVisibleItem;
	private float downY;
	private final int pullDistance;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels, e.g. 180 px at density 3.
		pullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setScrollState(int state) {
		scrollState = state;
	}

	public void setFirstVisibleItem(int first) {
		firstVisibleItem = first;
	}

	/** 可能在计时线程调用，所以交给主线程 */
	public void stopRefresh() {
		post(new Runnable() {
			@Override
			public void run() {
				// Cleared on the main thread, the same thread where onTouchEvent reads it.
				refreshing = false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// At top means the first item is shown and its top is not above the top padding, or
			// the list has no children.
			boolean atTop = firstVisibleItem == 0
					&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
			if (!refreshing && refreshListener != null && atTop && ev.getY() - downY > pullDistance) {
				refreshing = true;
				refreshListener.onRefresh();
			}
			break;
		}
		// The event always goes on to ListView, so scrolling still works during a pull.
		return super.onTouchEvent(ev);
	}
}
