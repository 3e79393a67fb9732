/*
 * A Dialog in the shared live_dialog_style theme whose content is inflated from the layout
 * resource passed in.
 */
package com.veldania.priritor.live.views;

import android.app.Dialog;
import android.content.Context;

import com.veldania.priritor.live.R;

/** 直播的对话框，内容是给定的布局 */
public class LiveDialog extends Dialog {

	public LiveDialog(Context context, int layoutRes) {
		super(context, R.style.live_dialog_style);
		setContentView(layoutRes);
	}
}
