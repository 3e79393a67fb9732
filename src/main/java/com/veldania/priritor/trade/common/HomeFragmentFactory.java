/*
 * Holds the home-variant id, read once from a string resource, and tests it against the enum
 * values; an instance passes left-menu clicks on to its listener when the id matches a known
 * variant.
 */
package com.veldania.priritor.trade.common;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.MainApplication;

public class HomeFragmentFactory {

	public static final String logTag = "homefragment";

	/**
	 * This is parsed when the class is initialized, so the application instance must already exist
	 * and the resource must hold a decimal integer, or Integer.valueOf throws.
	 */
	public static final int HOMEID = Integer.valueOf(MainApplication
			.getInstance().getResources().getString(R.string.HOME_ID));

	public static boolean isJadeHome() {

		return HOMEID == HOME_MENU.jade.getValue();
	}

	public static boolean isTeaHome() {

		return HOMEID == HOME_MENU.tea.getValue();
	}

	public enum HOME_MENU {

		jade(101), tea(102);

		private int homeid;

		private HOME_MENU(int homeid) {
			this.homeid = homeid;
		}

		public int getValue() {
			return homeid;
		}
	}

	public interface LeftMenuChangeListener {

		public void onLeftMenuClick(String leftMenumTitle);
	}

	public LeftMenuChangeListener leftMenuChangeListener;

	public void setLeftMenuChangeListener(
			LeftMenuChangeListener leftMenuChangeListener) {

		this.leftMenuChangeListener = leftMenuChangeListener;
	}

	/**
	 * 根据当前首页类型处理左侧菜单点击事件
	 * 
	 * @param leftMenumTitle
	 */
	public void onLeftMenuClick(String leftMenumTitle) {

		// The two enum ids differ, so at most one branch runs; a listener must be set before this,
		// and any other home id drops the click.
		if (isJadeHome()) {
			leftMenuChangeListener.onLeftMenuClick(leftMenumTitle);
		}

		if (isTeaHome()) {
			leftMenuChangeListener.onLeftMenuClick(leftMenumTitle);
		}
	}
}
