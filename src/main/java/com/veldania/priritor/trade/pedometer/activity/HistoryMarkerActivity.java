package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;

/**
 * 一次户外运动的轨迹详情页，extras：stepItem（StepItem）、from（1 表示来自户外助手）：本项目不含此页，只按调用方给的 extras 打开。
 */
public class HistoryMarkerActivity extends Activity {
}
