/*
 * Base activity whose back handler finishes the page and whose network callbacks by default ignore
 * responses and show a toast on errors; subclasses override onHttpResponse to use results.
 */
package com.veldania.priritor.bases;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import network.HttpRequest;

/**
 * 带标题栏的页面基类：标题栏的返回按钮（布局中 android:onClick="onBackPressClick"）关闭页面，
 * 并接收 RequestManager 请求的回调。
 */
public class RightSwipeActivity extends Activity implements HttpRequest.Callback {

	protected View titleBar;

	public void onBackPressClick(View v) {
		finish();
	}

	public void onHttpResponse(HttpRequest request) {
	}

	public void onHttpError(HttpRequest request) {
		Toast.makeText(this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
	}
}
