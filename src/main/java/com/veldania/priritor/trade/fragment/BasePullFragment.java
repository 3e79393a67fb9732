/*
 * Base for paged list screens: it wires a pull-to-refresh list to a subclass adapter, turns pull
 * gestures into page numbers, fetches each page's URL through a cache-backed loader and adds the
 * parsed items. Pull-down restarts from page 1 and replaces the adapter's items, while pull-up
 * moves on one page and appends; the callback undoes the page advance whenever a pull-up fails or
 * returns nothing.
 */
package com.veldania.priritor.trade.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.ent.util.ToastUtil;
import com.veldania.priritor.fragment.BaseFragment;
import com.veldania.priritor.trade.adapter.CommonBaseAdapter;
import com.veldania.priritor.trade.net.AQueryHelper;
import com.veldania.priritor.trade.ui.pulltorefresh.library.PullToRefreshBase;
import com.veldania.priritor.trade.ui.pulltorefresh.library.PullToRefreshListView;
import com.veldania.priritor.trade.util.TradeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class BasePullFragment<E> extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {

	protected PullToRefreshListView pullListView;
	protected int currentPage = 1;
	protected Context mContext;
	private CommonBaseAdapter<E> adapter;
	private View root;
	public static final int PULL_DOWN = 0;
	public static final int PULL_UP = 1;
	private int pullstyle = PULL_DOWN;
	private List<E> datas = new ArrayList<E>();
	protected AQuery aQuery; 
	/**
	 * Subclasses can set this to false before the activity is created to skip the automatic first
	 * load.
	 */
	protected boolean loadData = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.trade_layout_basepull, null);
		mContext = inflater.getContext();
		aQuery = new AQuery(mContext);
		// This runs before the subclass hooks, so initView and initData can already use
		// pullListView and the adapter.
		initListView();
		initView(root);
		initData();
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (loadData)
			loadData(currentPage, PULL_DOWN);
	}

	protected void initView(View root) {

	}

	protected void initData() {

	}

	private void initListView() {

		pullListView = (PullToRefreshListView) root
				.findViewById(R.id.pull_to_refresh);
		pullListView.setScrollingWhileRefreshingEnabled(false);
		// BOTH allows pulling from either end, so either refresh callback below can fire.
		pullListView.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = getAdapter();
		pullListView.setAdapter(adapter);
		pullListView.setOnItemClickListener(this);
		pullListView.setOnRefreshListener(this);

	}

	protected abstract CommonBaseAdapter<E> getAdapter();

	public abstract String getRequestUrl(int flag);

	public abstract List<E> getItemList(String result);

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		currentPage = 1;
		pullstyle = PULL_DOWN;
		loadData(currentPage, pullstyle);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		currentPage++;
		pullstyle = PULL_UP;
		loadData(currentPage, pullstyle);

	}

	protected void loadData(int flag, int pullstyle) {
		this.pullstyle = pullstyle;
		// The URL is built from the currentPage field, not from the flag argument.
		String url = getRequestUrl(currentPage);
		// The loader calls back by method name, so loadDataCallback must keep its name, public
		// access and parameter list.
		AQueryHelper.loadOrHistoryData(aQuery, url, this, "loadDataCallback",
				true);
	}

	public void loadDataCallback(String url, File cacheFile, AjaxStatus status) {
		// On any status other than 200, a pull-up rolls the page back so that the next pull-up
		// asks for the same page again.
		if (status.getCode() != 200) {
			if (pullstyle == PULL_UP)
				currentPage--;
			pullListView.onRefreshComplete();
			return;
		}

		String info = TradeFileUtils.readDataFromFile(cacheFile);
		if (info != null) {
			// datas only buffers the current page; the adapter's own list keeps the items gathered
			// so far.
			datas.clear();
			if (pullstyle == PULL_DOWN) {
				adapter.clearData();
			}
			List<E> list = getItemList(info);

			// For example, pulling up from page 2 requests page 3; an empty result sets
			// currentPage back to 2 and shows the all-loaded toast.
			if ((pullstyle == PULL_UP) && list.size() == 0) {
				currentPage--;
				ToastUtil.show(mContext, "已加载全部");
				pullListView.onRefreshComplete();
				return;
			}
			datas.addAll(list);
			adapter.getDatas().addAll(datas);
			adapter.notifyDataSetChanged();
			pullListView.onRefreshComplete();
		} else {
			// 缓存读不出时同失败处理：上拉的页号退回，刷新结束
			if (pullstyle == PULL_UP)
				currentPage--;
			pullListView.onRefreshComplete();
		}
	}

}
