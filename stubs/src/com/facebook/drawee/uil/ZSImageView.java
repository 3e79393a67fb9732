package com.facebook.drawee.uil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for the image view of the host app's image library: hands loading on to Universal
 * Image Loader (initialised by MainApplication).
 */
public class ZSImageView extends ImageView {

	public ZSImageView(Context context) {
		super(context);
	}

	public ZSImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Loads url into this view with the given options. */
	public void a(String url, DisplayImageOptions options) {
		ImageLoader.getInstance().displayImage(url, this, options);
	}
}
