/*
 * A TextView countdown: start sets an end time on the uptime clock from timeSpan and posts a tick
 * that redraws the time left and reposts itself, then stops and calls the listener once time runs
 * out. stop clears the flag and the pending tick, so start can be called again.
 */
package com.veldania.priritor.live.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 开播倒计时：每秒刷新剩余的 时:分:秒，到 0 时在主线程回调 onFinish
 */
public class CountdownView extends TextView {

	public interface CountdownListener {
		void onFinish();
	}

	private long timeSpan, endTime;
	private boolean running;
	private CountdownListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) {
				return;
			}
			// Measured against endTime on each tick rather than counted down, so late ticks don't
			// make the display drift.
			long left = endTime - SystemClock.uptimeMillis();
			if (left <= 0) {
				stop();
				if (listener != null) {
					listener.onFinish();
				}
			} else {
				updateTime(left);
				// Waiting min(1000, left) lands the last tick on the end time: 2500 ms left waits
				// 1000, then 1000, then 500.
				postDelayed(this, Math.min(1000, left));
			}
		}
	};

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init() {
		updateTime(0L);
	}

	public void setTimeSpan(long millis) {
		timeSpan = millis;
	}

	public void start() {
		// Drops any pending tick so two loops never run at once; a timeSpan of 0 or less finishes
		// on the first tick.
		stop();
		running = true;
		endTime = SystemClock.uptimeMillis() + timeSpan;
		updateTime(timeSpan);
		postDelayed(tick, Math.min(1000, Math.max(timeSpan, 0)));
	}

	public void stop() {
		running = false;
		removeCallbacks(tick);
	}

	/** 剩余毫秒按整秒向上取整显示 */
	public void updateTime(long millis) {
		// Rounds up: 1001 ms shows 00:00:02, 0 or less shows 00:00:00, and 3725000 ms is 3725 s,
		// shown as 01:02:05.
		long s = (Math.max(millis, 0) + 999) / 1000;
		setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
	}

	public void setListener(CountdownListener listener) {
		this.listener = listener;
	}
}
