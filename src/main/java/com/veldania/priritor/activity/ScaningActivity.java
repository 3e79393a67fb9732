/*
 * The code scanner is opened in onResume and closed in onPause, so it is active only while this
 * page is in front; a decoded text comes back with RESULT_OK and ends the page.
 */
package com.veldania.priritor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.scanner.CodeScanner;

/** 扫码：扫到的文字以 "uid" 返回，返回键取消 */
public class ScaningActivity extends Activity implements CodeScanner.Callback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scaning_layout);
	}

	@Override
	protected void onResume() {
		super.onResume();
		CodeScanner.open(this);
	}

	@Override
	protected void onPause() {
		// Closed before super.onPause, ahead of the rest of the pause work.
		CodeScanner.close();
		super.onPause();
	}

	@Override
	public void onDecoded(String text) {
		setResult(RESULT_OK, new Intent().putExtra("uid", text));
		finish();
	}
}
