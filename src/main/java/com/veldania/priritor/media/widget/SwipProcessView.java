/*
 * A touch layer that toggles the player controller through the bound PlayerPresenter each time a
 * finger lifts.
 */
package com.veldania.priritor.media.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import livepresenter.PlayerPresenter;

/**
 * 视频上的手势层：点一下显示/隐藏控制条
 */
public class SwipProcessView extends View {
	private PlayerPresenter presenter;

	public SwipProcessView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindPresenter(PlayerPresenter presenter) {
		this.presenter = presenter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (presenter == null) {
			// With no presenter bound, the touch is declined and passes to the views beneath.
			return false;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			presenter.toggleController();
		}
		// Consuming ACTION_DOWN is what makes the later ACTION_UP come to this view.
		return true;
	}
}
