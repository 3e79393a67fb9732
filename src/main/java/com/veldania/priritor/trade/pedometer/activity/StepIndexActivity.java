/*
 * An activity class whose only content is a shared intent extra key constant.
 */
package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;

/**
 * 计步入口页：本项目不含此页。DETAIL 是打开我的团队页时说明来处的 extra 键。
 */
public class StepIndexActivity extends Activity {

	public static final String DETAIL = "detail";
}
