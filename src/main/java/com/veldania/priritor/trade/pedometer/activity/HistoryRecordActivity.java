package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;

/**
 * 户外运动记录列表页：本项目不含此页，只按调用方给的 extras 打开。
 */
public class HistoryRecordActivity extends Activity {
}
