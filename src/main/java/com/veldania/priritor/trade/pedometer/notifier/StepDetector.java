/*
 * Listeners are called synchronously from onSensorChanged, in the order they were added. A step
 * fires at the moment the rise reaches the threshold, not at the peak.
 */
package com.veldania.priritor.trade.pedometer.notifier;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import java.util.ArrayList;

/**
 * 计步检测：由加速度的合值找出每一步。
 * 合值先从谷底升起超过门限记一步，再从峰顶回落超过门限后才能记下一步。
 * 门限 = 灵敏度 / 4（m/s²），灵敏度越小越灵敏，默认 10。
 */
public class StepDetector implements SensorEventListener {

	private float mLimit = 2.5f;

	private boolean mRising = true;

	private float mValley = Float.MAX_VALUE;

	private float mPeak = 0;

	private ArrayList<StepListener> mStepListeners = new ArrayList<StepListener>();

	public StepDetector() {
	}

	public void setSensitivity(float sensitivity) {
		mLimit = sensitivity / 4;
	}

	public void addStepListener(StepListener sl) {
		mStepListeners.add(sl);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events with no sensor attached are still processed; only a sensor of another type is
		// skipped.
		if (event.sensor != null
				&& event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float[] v = event.values;
		// The magnitude does not depend on orientation and is about 9.8 at rest. With a limit of
		// 2.5: from a valley of 9.0, a sample of 11.5 fires a step; the peak then climbs to 12.5,
		// and a later 10.0 re-arms detection with the valley at 10.0.
		float m = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (mRising) {
			mValley = Math.min(mValley, m);
			if (m - mValley >= mLimit) {
				mRising = false;
				mPeak = m;
				for (StepListener l : mStepListeners) {
					l.onStep();
				}
			}
		} else {
			mPeak = Math.max(mPeak, m);
			if (mPeak - m >= mLimit) {
				mRising = true;
				mValley = m;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
