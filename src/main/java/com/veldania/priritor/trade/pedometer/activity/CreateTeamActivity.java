package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;

/**
 * 创建圈子页：本项目不含此页。
 */
public class CreateTeamActivity extends Activity {
}
