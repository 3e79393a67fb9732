/*
 * createDialog returns an unshown spinner with no fixed progress that a touch outside cannot
 * dismiss; the caller shows and dismisses it.
 */
package com.veldania.priritor.trade.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 转圈的进度提示框
 */
public class CommonProgressDialog extends ProgressDialog {

	public CommonProgressDialog(Context context) {
		super(context);
	}

	public static CommonProgressDialog createDialog(Context context) {
		CommonProgressDialog dialog = new CommonProgressDialog(context);
		dialog.setIndeterminate(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
