/*
 * Base live-room activity that sets two shared fields in onCreate. Both stay null until a subclass
 * has called super.onCreate.
 */
package com.veldania.priritor.live.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * 直播页面的基类：appContext 是页面自己（对话框以它为窗口），uiHandler 在主线程
 */
public abstract class RightSwipeActivity extends Activity {

	protected Context appContext;
	protected Handler uiHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = this;
		// Bound to the main looper, so work posted from any thread runs on the UI thread.
		uiHandler = new Handler(Looper.getMainLooper());
	}
}
