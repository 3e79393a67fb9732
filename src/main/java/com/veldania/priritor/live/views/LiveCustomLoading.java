/*
 * A FrameLayout with a default ProgressBar centred over a background from the given resource; its
 * one constructor takes no AttributeSet, so it is built in code.
 */
package com.veldania.priritor.live.views;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** 加载中：背景色上的转圈 */
public class LiveCustomLoading extends FrameLayout {

	public LiveCustomLoading(Context context, int colorRes) {
		super(context);
		setBackgroundResource(colorRes);
		addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}
}
