/*
 * Counts the steps StepDetector reports and pushes the running total to each listener
 * synchronously. setSteps rebases the count, so after setSteps(500) the next step reports 501.
 */
package com.veldania.priritor.trade.pedometer.notifier;

import com.veldania.priritor.trade.pedometer.activity.PedometerSettings;

import java.util.ArrayList;

/**
 * 步数计数：累计 StepDetector 检测到的步数（从启动或上次 setSteps 起），并通知监听者
 */
public class StepDisplayer implements StepListener {

	private int mCount = 0;

	private PedometerSettings mSettings;

	private ArrayList<Listener> mListeners = new ArrayList<Listener>();

	public interface Listener {
		public void stepsChanged(int value);
	}

	public StepDisplayer(PedometerSettings settings) {
		mSettings = settings;
	}

	public void setSteps(int steps) {
		mCount = steps;
	}

	public void addListener(Listener l) {
		mListeners.add(l);
	}

	public void reloadSettings() {
		// 计数本身不依赖设置项，步长、体重由 StepService 换算
	}

	@Override
	public void onStep() {
		// Listeners get the total, not a delta, so a listener added late sees the full count on
		// the next step.
		mCount++;
		for (Listener l : mListeners) {
			l.stepsChanged(mCount);
		}
	}

}
