/*
 * StepDisplayer implements this interface to turn each detection into a count.
 */
package com.veldania.priritor.trade.pedometer.notifier;

/**
 * StepDetector 每检测到一步时回调
 */
public interface StepListener {

	public void onStep();

}
