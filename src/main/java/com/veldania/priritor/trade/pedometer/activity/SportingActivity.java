/*
 * Shows no UI: it chooses the match flag time, then starts StepService with all of its own extras
 * and from set to isFromSporting.
 */
package com.veldania.priritor.trade.pedometer.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.veldania.priritor.trade.pedometer.service.StepService;

/**
 * 战队比赛：以比赛模式启动计步服务，带上收到的战队参数
 * （teamName、activeID、teamID、memberID、lasttime、overtype）
 */
public class SportingActivity extends Activity {

	/** 本次比赛的记录标记（开始时的毫秒数），StepService 以它保存比赛记录；每场比赛（activeID）一个 */
	public static String flagTime = "0";
	private static String activeID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String active = getIntent().getStringExtra("activeID");
		// A new flag time is made on first use or when activeID changes; reopening the same match
		// keeps the old one, so its record goes on.
		if ("0".equals(flagTime) || !TextUtils.equals(active, activeID)) {
			flagTime = System.currentTimeMillis() + "";
			activeID = active;
		}
		Intent intent = new Intent(this, StepService.class);
		// Copies every incoming extra; "from" is added after, so it overrides any value the caller
		// sent.
		intent.putExtras(getIntent());
		intent.putExtra("from", "isFromSporting");
		startService(intent);
	}

}
