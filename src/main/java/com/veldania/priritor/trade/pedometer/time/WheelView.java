/*
 * Touches go through a GestureDetector. Drags feed doScroll directly, while flings and
 * re-centering drive a Scroller that the animation Runnable polls every 16 ms. doScroll adds to
 * scrollingOffset, and each time the offset passes half an item it moves currentItem by one
 * through setCurrentItem, which notifies listeners. When motion ends, justify scrolls the leftover
 * offset back to zero, and the justifying flag keeps that last scroll from changing the item.
 */
package com.veldania.priritor.trade.pedometer.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚轮：显示当前项及其上下各两项，拖动、快速滑动或 setCurrentItem 改变当前项，
 * 每次变化通知 OnWheelChangedListener
 */
public class WheelView extends View {

	/**
	 * onDraw paints one extra row on each side of these, so partial rows show during a scroll.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private AbstractWheelTextAdapter adapter;
	private int currentItem;
	// 拖动中的偏移（像素），正值表示内容下移
	private int scrollingOffset;
	private int itemHeight;
	/**
	 * A single TextView is reused for every row and is measured and laid out again before each
	 * draw.
	 */
	private TextView itemView;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();
	private final GestureDetector gestureDetector;
	private final Scroller scroller;
	/**
	 * This is the Scroller position at the previous frame; each frame scrolls by the difference,
	 * and it is reset to 0 whenever a scroll starts from 0.
	 */
	private int lastScrollY;
	// 回到居中的滚动中：只移动画面，不换项
	private boolean justifying;

	private final Runnable animation = new Runnable() {
		@Override
		public void run() {
			// When the Scroller stops, a finished fling leads into justify, and a finished justify
			// clears the flag and zeroes the offset so the row ends exactly centered.
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			if (more && !scroller.isFinished()) {
				postDelayed(this, 16);
			} else if (!justifying) {
				justify();
			} else {
				justifying = false;
				scrollingOffset = 0;
				invalidate();
			}
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint.setColor(0xffdddddd);
		linePaint.setStrokeWidth(2);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous position minus the current one, so negating it turns a
				// downward finger move into a positive, downward offset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				justifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				postDelayed(animation, 16);
				return true;
			}
		});
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		adapter = viewAdapter;
		// Setting the height to 0 makes getItemHeight measure again using the new adapter's first
		// item.
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * 当前项立即变为 index（限制在项数内）；animated 时从原位置滚动过去
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Out-of-range indexes are clamped, so 9 with 5 items becomes 4. An index equal to the
		// current one returns without notifying.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		if (animated && itemHeight > 0) {
			// This keeps the old item centered at first. For example, going from item 2 to item 5
			// with 60 px rows gives an offset of 180, which justify then scrolls to 0.
			scrollingOffset += (index - old) * itemHeight;
			justify();
		} else {
			scrollingOffset = 0;
		}
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/** 偏移超过半项就换到相邻项，到两端不再移动 */
	private void doScroll(int delta) {
		scrollingOffset += delta;
		// During re-centering only the picture moves, because the item has already been chosen.
		if (justifying) {
			invalidate();
			return;
		}
		int h = getItemHeight();
		int count = adapter == null ? 0 : adapter.getItemsCount();
		int item = currentItem;
		// A positive offset means the content moved down, so earlier items come to the center.
		// With h at 60, an offset of 70 becomes the previous item with an offset of 10.
		while (scrollingOffset > h / 2 && item > 0) {
			item--;
			scrollingOffset -= h;
		}
		while (scrollingOffset < -h / 2 && item < count - 1) {
			item++;
			scrollingOffset += h;
		}
		// At either end the offset is cleared, so the wheel cannot be pulled past the first or
		// last item.
		if ((item == 0 && scrollingOffset > 0) || (item >= count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
		}
		// setCurrentItem zeroes scrollingOffset on its non-animated path, so the remainder is
		// saved before the call and restored after it.
		int offset = scrollingOffset;
		setCurrentItem(item);
		scrollingOffset = offset;
		invalidate();
	}

	/** 滚回当前项居中 */
	private void justify() {
		justifying = true;
		lastScrollY = 0;
		// Scrolls by the negative of the current offset over 300 ms. The pending frame is removed
		// first, so only one animation loop runs.
		scroller.startScroll(0, 0, 0, -scrollingOffset, 300);
		removeCallbacks(animation);
		postDelayed(animation, 16);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || adapter == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A new touch stops any fling or re-centering, and the parent is asked not to take
			// over the vertical drag.
			scroller.forceFinished(true);
			removeCallbacks(animation);
			justifying = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// If no fling was started, releasing re-centers at once; after a fling, the animation
		// calls justify when it ends.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private TextView getItemView(int index) {
		itemView = adapter.getItem(index, itemView);
		return itemView;
	}

	private int getItemHeight() {
		if (itemHeight == 0 && adapter != null && adapter.getItemsCount() > 0) {
			TextView view = getItemView(0);
			view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// Row height is the first item's natural height plus half of it, so 40 px text gives
			// 60 px rows.
			itemHeight = view.getMeasuredHeight() + view.getMeasuredHeight() / 2;
		}
		// Returns at least 1, so the scrolling and measuring math never uses a zero height when
		// there is no adapter or no item.
		return itemHeight > 0 ? itemHeight : 1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		int h = getItemHeight();
		int width = getWidth();
		int center = getHeight() / 2;
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			TextView view = getItemView(index);
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			canvas.save();
			// Row i sits i rows from the center, shifted by the current offset.
			canvas.translate(0, center - h / 2 + i * h + scrollingOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, center - h / 2, width, center - h / 2, linePaint);
		canvas.drawLine(0, center + h / 2, width, center + h / 2, linePaint);
	}
}
