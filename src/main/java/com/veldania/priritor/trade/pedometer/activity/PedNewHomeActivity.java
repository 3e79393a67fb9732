/*
 * Step-counting home screen. onCreate turns the step detector preference on, sets the day's flag
 * time if it is still "0", starts StepService, registers as its listener and shows the current
 * steps and time. Updates then come through PedCallBack: stepValueChanged sets the count and shows
 * the walking view, stopAnim hides it, and timeValueChanged moves to the UI thread. The listener
 * is removed in onDestroy.
 */
package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.callback.PedCallBack;
import com.veldania.priritor.trade.pedometer.service.StepService;
import com.veldania.priritor.trade.pedometer.utils.PedUtils;
import com.veldania.priritor.utils.SYSharedPreferences;

/**
 * 计步首页：打开计步并启动计步服务，显示今日步数与计步时长
 */
public class PedNewHomeActivity extends Activity implements PedCallBack {

	private TextView stepText, timeText;

	private View walkingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ped_new_home);
		stepText = (TextView) findViewById(R.id.ped_new_step);
		timeText = (TextView) findViewById(R.id.ped_new_time);
		walkingView = findViewById(R.id.ped_new_walking);
		// 户外助手：地图记录户外运动轨迹
		findViewById(R.id.ped_new_outdoor).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PedNewHomeActivity.this, PedHomeActivity.class));
			}
		});

		// 打开计步；当天的记录标记未设置时以现在为准
		SYSharedPreferences sysp = SYSharedPreferences.getInstance();
		sysp.putBoolean(PedUtils.getPerenceByName("stepDetectorState"), true);
		// "0" is the default for unset, so a flag time already stored is kept across visits and
		// only a missing one is written.
		if ("0".equals(sysp.getString(PedUtils.getPerenceByName("flagtime"), "0"))) {
			sysp.putString(PedUtils.getPerenceByName("flagtime"), System.currentTimeMillis() + "");
		}
		// The service is started before the listener is set and the first values are read from
		// StepService.
		startService(new Intent(this, StepService.class));
		StepService.setListener(this);
		stepText.setText(StepService.getSteps() + "步");
		timeText.setText(formatTime(StepService.getTime()));
	}

	@Override
	protected void onDestroy() {
		// Pairs with setListener in onCreate.
		StepService.removeListener();
		super.onDestroy();
	}

	private String formatTime(long time) {
		// More than one hour (3600000 ms) uses PedUtils format 1, otherwise format 0; 3600000
		// exactly still uses 0.
		return PedUtils.getFormatTime(time, time > 3600000 ? 1 : 0);
	}

	@Override
	public void stopAnim() {
		walkingView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void stepValueChanged(int step) {
		// Unlike timeValueChanged this touches views directly, so it must be called on the main
		// thread.
		stepText.setText(step + "步");
		walkingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void timeValueChanged(final long time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				timeText.setText(formatTime(time));
			}
		});
	}

}
