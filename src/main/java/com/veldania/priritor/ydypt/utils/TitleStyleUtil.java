/*
 * Applies the payment pages' title-bar background colour and the title's text colour and size from
 * resources.
 */
package com.veldania.priritor.ydypt.utils;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.veldania.priritor.R;

/** 支付页标题栏的样式 */
public class TitleStyleUtil {

	public static void styleBar(View bar) {
		bar.setBackgroundResource(R.color.pay_title_bg);
	}

	public static void styleTitle(TextView title) {
		title.setTextColor(title.getResources().getColor(R.color.pay_title_text));
		// SP units make the 18 follow the user's font-scale setting.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
	}
}
