/*
 * Passes its arguments straight to LinearLayoutManager, so the orientation is whatever the caller
 * gives.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** 横向的观众头像列表 */
public class HorizontalLayoutManager extends LinearLayoutManager {

	public HorizontalLayoutManager(Context context, int orientation, boolean reverseLayout) {
		super(context, orientation, reverseLayout);
	}
}
