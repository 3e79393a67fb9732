/*
 * Stores the latest elapsed milliseconds and forwards each new value to its one listener, which
 * must be non-null. The constructor notifies no one.
 */
package com.veldania.priritor.trade.pedometer.notifier;

/**
 * 计时：把计步线程累计的时长（毫秒）交给监听者
 */
public class TimerNotifier {

	private long mValue;

	private Listener mListener;

	public interface Listener {
		public void valueChanged(long value);
	}

	public TimerNotifier(long value, Listener listener) {
		mValue = value;
		mListener = listener;
	}

	public void setValues(long value) {
		mValue = value;
		mListener.valueChanged(mValue);
	}

}
