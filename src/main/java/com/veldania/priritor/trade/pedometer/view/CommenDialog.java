/*
 * Wraps any caller layout that holds the ok and cancel views, while the checkbox is optional.
 * Cancel only closes the dialog; the callback runs only for ok, and only after the dialog is
 * dismissed.
 */
package com.veldania.priritor.trade.pedometer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.pedometer.time.OATimeWidgit;

/**
 * 通用确认框：内容为传入的布局（如 ped_exit_dialog），其中 commen_dialog_ok 确定、commen_dialog_cancel 取消、
 * commen_dialog_check 为“不再提示”。确定时回调 "1"（勾选了不再提示）或 "0"。
 */
public class CommenDialog extends Dialog implements View.OnClickListener {

	private int layoutId;
	private OATimeWidgit.PopCallBack callBack;

	public CommenDialog(Context context, int layoutId, OATimeWidgit.PopCallBack callBack) {
		super(context);
		this.layoutId = layoutId;
		this.callBack = callBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutId);
		// Both ids must exist in the given layout, or findViewById returns null here.
		findViewById(R.id.commen_dialog_ok).setOnClickListener(this);
		findViewById(R.id.commen_dialog_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.commen_dialog_ok && callBack != null) {
			CheckBox check = (CheckBox) findViewById(R.id.commen_dialog_check);
			// A missing checkbox counts as unchecked and reports "0".
			callBack.callBack(check != null && check.isChecked() ? "1" : "0");
		}
	}
}
