/*
 * Stacks a header, the refreshable view and a footer vertically. Touches pass through track until
 * a move of one touch slop in an allowed direction starts tracking; the container then takes over
 * the gesture. On release, a pull of at least four touch slops shows the header or footer and
 * calls the listener. mRefreshing then blocks new pulls until onRefreshComplete.
 */
package com.veldania.priritor.trade.ui.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：包住一个可刷新的 View，
 * 在顶部下拉或在底部上拉超过一段距离时通知 OnRefreshListener2。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH;

		/**
		 * PULL_FROM_START allows only downward pulls, PULL_FROM_END only upward ones, and BOTH
		 * allows either.
		 */
		boolean canPullStart() {
			return this != PULL_FROM_END;
		}

		boolean canPullEnd() {
			return this != PULL_FROM_START;
		}
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private final int mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mScrollingWhileRefreshing = true;
	private boolean mRefreshing;
	private float mDownY;
	private boolean mTracking;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// For example, a touch slop of 8 px means tracking starts past 8 px and a refresh needs 32
		// px.
		mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
		mHeader = createIndicator(context);
		// Called while this constructor runs, before subclass field initializers, so
		// implementations may rely only on their arguments.
		mRefreshableView = createRefreshableView(context, attrs);
		mFooter = createIndicator(context);
		addView(mHeader);
		// A height of zero with weight 1 lets the view fill whatever the header and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter);
	}

	private TextView createIndicator(Context context) {
		TextView tv = new TextView(context);
		tv.setText("加载中…");
		tv.setGravity(android.view.Gravity.CENTER);
		tv.setPadding(0, 20, 0, 20);
		tv.setVisibility(GONE);
		return tv;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的 View 已在顶部 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新的 View 已在底部 */
	protected abstract boolean isReadyForPullEnd();

	public void setScrollingWhileRefreshingEnabled(boolean enabled) {
		mScrollingWhileRefreshing = enabled;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** 刷新结束，收起指示 */
	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(GONE);
		mFooter.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			// While refreshing, the child keeps scrolling unless scrolling was disabled; in that
			// case the container takes the touches and swallows them.
			return !mScrollingWhileRefreshing;
		}
		return track(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mRefreshing) {
			return !mScrollingWhileRefreshing;
		}
		// The direction comes from where the finger is released relative to where it went down.
		// For example, dy of +40 with a 32 px threshold refreshes from the top.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && mTracking) {
			mTracking = false;
			float dy = ev.getY() - mDownY;
			if (mListener != null && Math.abs(dy) >= mPullDistance) {
				mRefreshing = true;
				if (dy > 0) {
					mHeader.setVisibility(VISIBLE);
					mListener.onPullDownToRefresh(this);
				} else {
					mFooter.setVisibility(VISIBLE);
					mListener.onPullUpToRefresh(this);
				}
			}
			return true;
		}
		track(ev);
		return true;
	}

	/** 记录按下位置，移动超过一段距离且方向可拉时开始跟踪 */
	private boolean track(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mTracking = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !mTracking) {
			float dy = ev.getY() - mDownY;
			// Checked only until tracking starts. A move that the mode or the edge forbids leaves
			// tracking off, and later moves are checked again.
			if (Math.abs(dy) > mPullDistance / 4f) {
				mTracking = dy > 0 ? mMode.canPullStart() && isReadyForPullStart()
						: mMode.canPullEnd() && isReadyForPullEnd();
			}
		}
		return mTracking;
	}
}
