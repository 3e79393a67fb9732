package com.veldania.priritor.activity;

import android.app.Activity;

/**
 * 搜索结果（SRP）页：本项目不含此页，只按调用方给的 extras（keyword、srpId、md5）打开。
 */
public class SRPActivity extends Activity {
}
