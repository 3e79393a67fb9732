package com.veldania.priritor.trade.pedometer.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * 团队成员列表共用的头像显示参数
 */
public class MemberGridViewAdapter {

	/** 圆形头像 */
	public static DisplayImageOptions Circleoptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer())
			.build();
}
