/*
 * A single callback whose one flag switches the step notification and the background music
 * together.
 */
package com.veldania.priritor.trade.pedometer.callback;

/**
 * 计步通知栏与后台音乐开关
 */
public interface PedCallBackNotAndMus {

	public void switchNotAndMus(boolean on);

}
