/*
 * Builds button backgrounds in code: a pressed/normal selector, a rounded bordered shape and the
 * theme color.
 */
package com.veldania.priritor.live.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.veldania.priritor.live.R;

/** 代码里画按钮背景 */
public class DrawableUtil {

	public static Drawable createSelector(Drawable pressed, Drawable normal) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
		// The empty state set matches every state, so it must come after the pressed entry, or the
		// pressed drawable would never show.
		drawable.addState(new int[] {}, normal);
		return drawable;
	}

	public static Drawable createShape(int strokeColor, int fillColor, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		// The border is 1 pixel wide, and the radius is also in pixels, not dp.
		drawable.setStroke(1, strokeColor);
		drawable.setColor(fillColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static int getThemeColor(Context context) {
		return context.getResources().getColor(R.color.live_theme);
	}
}
