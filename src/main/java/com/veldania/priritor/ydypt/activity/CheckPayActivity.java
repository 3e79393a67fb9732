package com.veldania.priritor.ydypt.activity;

import android.app.Activity;

/** 收银台页（不在本项目中），这里只有各支付页共用的当前订单号 */
public class CheckPayActivity extends Activity {

	/** 当前已提交订单的订单号，"" 表示没有 */
	public static String out_trade_no = "";
}
