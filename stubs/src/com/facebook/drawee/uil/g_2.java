package com.facebook.drawee.uil;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for the host app's image options factory: Universal Image Loader options with a
 * placeholder drawable.
 */
public class g_2 {

	/** Avatars: the placeholder also stands for an empty url and a failed load. */
	public static DisplayImageOptions d(Context context, int drawableRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes).showImageOnFail(drawableRes)
				.cacheInMemory(true).build();
	}

	/** Backgrounds: the placeholder while loading and for an empty url. */
	public static DisplayImageOptions a(Context context, int drawableRes) {
		return new DisplayImageOptions.Builder().showImageOnLoading(drawableRes)
				.showImageForEmptyUri(drawableRes).cacheInMemory(true).build();
	}
}
