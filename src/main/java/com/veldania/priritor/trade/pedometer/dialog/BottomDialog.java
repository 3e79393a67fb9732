/*
 * Shows a title-less dialog pinned to the bottom of the window, with save and delete buttons. A
 * tap on either button closes the dialog first and then hands the tapped view to the listener,
 * which tells the buttons apart by view id. A null listener only closes the dialog.
 */
package com.veldania.priritor.trade.pedometer.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.veldania.jlqnzs.R;

/**
 * 底部弹出的保存/删除选择框（布局 ped_bottom_dialog），点击交给 BottomDialogListener
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

	public interface BottomDialogListener {
		public void onClick(View v);
	}

	private BottomDialogListener listener;

	public BottomDialog(Context context, BottomDialogListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ped_bottom_dialog);
		getWindow().setGravity(Gravity.BOTTOM);
		findViewById(R.id.ped_save).setOnClickListener(this);
		findViewById(R.id.ped_delete).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
