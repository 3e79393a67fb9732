/*
 * Builds a bottom tab bar in code: addTab registers a fragment and an equal-width label under one
 * key, and selectTab adds, shows or hides fragments in one transaction and recolours the labels.
 * Keys are 0, 1 and 3, so SparseArray positions and keys differ and the loops go by position. The
 * selected key is kept in a static field and saved across recreation. The league fragment is
 * refreshed on resume and after request code 18.
 */
package com.veldania.priritor.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.jlqnzs.R;
import com.veldania.league.LeagueFragment;
import com.veldania.priritor.module.NavigationBar;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.trade.fragment.HomeHtmlFragment;
import com.veldania.priritor.trade.fragment.TradeDiscoverFragment;

/**
 * 首页：底部标签栏，每个标签一个 Fragment；CURRENT_BOTTOM_INDEX 为当前标签，联盟为 3。
 */
public class NewHomeActivity extends Activity implements View.OnClickListener {

	/**
	 * Static and public; selectTab writes it and onSaveInstanceState saves it.
	 */
	public static int CURRENT_BOTTOM_INDEX = 0;

	private final SparseArray<Fragment> tabs = new SparseArray<Fragment>();
	private final SparseArray<TextView> tabViews = new SparseArray<TextView>();
	private LinearLayout tabBar;
	/**
	 * Typed reference to the key-3 fragment, read after addTab so it is the restored instance when
	 * one exists.
	 */
	private LeagueFragment leagueFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_home_activity);
		tabBar = (LinearLayout) findViewById(R.id.home_tab_bar);
		addTab(0, getString(R.string.home_tab_title),
				new HomeHtmlFragment(this, new NavigationBar(UrlConfig.tradeHome)));
		addTab(1, getString(R.string.discover_title), new TradeDiscoverFragment(this));
		addTab(3, getString(R.string.league_title), new LeagueFragment());
		leagueFragment = (LeagueFragment) tabs.get(3);
		// A first launch selects the first key, 0; after recreation the saved key comes back.
		selectTab(savedInstanceState == null ? tabs.keyAt(0) : savedInstanceState.getInt("tab"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("tab", CURRENT_BOTTOM_INDEX);
	}

	/** 重建后用恢复的 Fragment，不再另加 */
	private void addTab(int index, String label, Fragment fragment) {
		// The tag is "tab" plus the key, the same tag selectTab adds with, which is how a fragment
		// the FragmentManager restored is found.
		Fragment restored = getFragmentManager().findFragmentByTag("tab" + index);
		tabs.put(index, restored != null ? restored : fragment);
		TextView tab = new TextView(this);
		tab.setText(label);
		tab.setGravity(Gravity.CENTER);
		// The key is stored as the view's tag; onClick reads it back as an Integer.
		tab.setTag(index);
		tab.setOnClickListener(this);
		// Width 0 with weight 1 shares the bar equally among the tabs.
		tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		tabViews.put(index, tab);
	}

	private void selectTab(int index) {
		CURRENT_BOTTOM_INDEX = index;
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		for (int i = 0; i < tabs.size(); i++) {
			Fragment f = tabs.valueAt(i);
			// tabs and tabViews get the same keys, so position i points to one tab's fragment and
			// its label.
			boolean current = tabs.keyAt(i) == index;
			tabViews.valueAt(i).setTextColor(current ? Color.parseColor("#d33a31") : Color.parseColor("#666666"));
			// The selected fragment is added under its tag the first time and shown afterwards;
			// other added fragments are hidden, and ones never selected are not added.
			if (current && !f.isAdded()) {
				ft.add(R.id.home_tab_content, f, "tab" + tabs.keyAt(i));
			} else if (current) {
				ft.show(f);
			} else if (f.isAdded()) {
				ft.hide(f);
			}
		}
		// One commit applies every add, show and hide together.
		ft.commit();
	}

	@Override
	public void onClick(View v) {
		selectTab((Integer) v.getTag());
	}

	/** 联盟页为结果 18 打开的页面返回后，重新取圈子 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// refreshView gates this refresh and the one in onResume.
		if (requestCode == 18 && leagueFragment.refreshView) {
			leagueFragment.refreshTeam();
		}
	}

	/** 从登录页等回来时刷新联盟页的圈子，并重算未读数 */
	@Override
	protected void onResume() {
		super.onResume();
		if (leagueFragment.refreshView) {
			leagueFragment.refresh();
		}
		// The unread count is recomputed on every resume, whatever refreshView says.
		leagueFragment.refreshUnreadNum();
	}
}
