package com.veldania.priritor.trade.pedometer.callback;

/**
 * 计步首页回调（StepService.setListener）
 */
public interface PedCallBack {

	/** 超过一秒没有新步数，停止走路动画（主线程） */
	public void stopAnim();

	/** 今日总步数（主线程） */
	public void stepValueChanged(int step);

	/** 今日计步时长，毫秒（计步线程，实现方自行切到主线程） */
	public void timeValueChanged(long time);

}
