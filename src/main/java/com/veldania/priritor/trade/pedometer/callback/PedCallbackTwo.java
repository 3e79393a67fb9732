package com.veldania.priritor.trade.pedometer.callback;

/**
 * 户外助手回调（StepService.setListener）
 */
public interface PedCallbackTwo {

	/** 今日计步时长，毫秒（计步线程） */
	public void timeValueChangedTwo(long time);

	/** 今日步数、卡路里、公里（主线程） */
	public void stepValueChangedTwo(int step, float calory, float distance);

}
