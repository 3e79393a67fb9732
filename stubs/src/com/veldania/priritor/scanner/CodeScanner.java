package com.veldania.priritor.scanner;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Stand-in for the device's camera and code decoder (not rebuilt here). A screen opens the camera
 * with {@link #open}; a run or test holds a code in front of it with {@link #show}, and the decoded
 * text reaches the open screen on the main thread (a code shown before the camera opens waits).
 */
public final class CodeScanner {

	public interface Callback {
		void onDecoded(String text);
	}

	private static final Queue<String> waiting = new ArrayDeque<String>();
	private static Callback open;

	private CodeScanner() {
	}

	public static synchronized void open(Callback callback) {
		open = callback;
		deliver();
	}

	public static synchronized void close() {
		open = null;
	}

	/** A code comes before the camera: its text is decoded by the open screen or the next one. */
	public static synchronized void show(String text) {
		waiting.add(text);
		deliver();
	}

	private static void deliver() {
		if (open == null || waiting.isEmpty()) {
			return;
		}
		final Callback target = open;
		final String text = waiting.poll();
		open = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				target.onDecoded(text);
			}
		});
	}
}
