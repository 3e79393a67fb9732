/*
 * Hosts a BasePullFragment subclass in a bare activity and drags its list against a backend route
 * that serves five names, two per page. After each drag it checks which page the last request
 * asked for and how many rows the list shows. A pull upward asks for the next page and appends it.
 * A failed page is asked for again, and an empty page toasts that all is loaded without advancing.
 * A pull downward reloads page one.
 */
package com.veldania.priritor.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitUntil;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.veldania.jlqnzs.R;
import com.veldania.priritor.trade.adapter.CommonBaseAdapter;
import com.veldania.priritor.trade.fragment.BasePullFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** BasePullFragment 没有子类：这里如同库的调用方写一个，列表每页 2 个名字，共 5 个 */
@RunWith(RobolectricTestRunner.class)
public class PagedPullListTest {

	public static class NamesFragment extends BasePullFragment<String> {
		final CommonBaseAdapter<String> adapter = new CommonBaseAdapter<String>() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled TextView is reused when one is passed in.
				TextView tv = convertView != null ? (TextView) convertView : new TextView(parent.getContext());
				tv.setText(getItem(position));
				return tv;
			}
		};

		@Override
		protected CommonBaseAdapter<String> getAdapter() {
			return adapter;
		}

		@Override
		public String getRequestUrl(int page) {
			return "http://api.example/names?page=" + page;
		}

		@Override
		public List<String> getItemList(String result) {
			List<String> list = new ArrayList<String>();
			// The reply body is a JSON array of strings, one per row.
			JsonParser.parseString(result).getAsJsonArray().forEach(e -> list.add(e.getAsString()));
			return list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		}
	}

	private Backend backend;
	/**
	 * Makes only the next /names request throw; the route clears it before throwing.
	 */
	private boolean failNext;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		backend.route(null, "/names", r -> {
			if (failNext) {
				failNext = false;
				throw new IllegalStateException("down");
			}
			int page = Integer.parseInt(r.param("page"));
			JsonArray names = new JsonArray();
			// Page p yields n(2p-1) up to n(min(5, 2p)). Page 1 gives n1 and n2, page 3 only n5,
			// and page 4 gives nothing.
			for (int i = (page - 1) * 2 + 1; i <= Math.min(5, page * 2); i++) {
				names.add("n" + i);
			}
			return names;
		});
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** 在列表上拖动，然后等到第 n 个请求的回应处理完 */
	private void pull(View list, float fromY, float toY, int requests) {
		long t = SystemClock.uptimeMillis();
		// All events share one timestamp, and the move is split into five steps so the view sees a
		// drag. Going from a larger y to a smaller one drags upward.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, toY, 0));
		waitForRequests(list, requests);
	}

	private void waitForRequests(View list, int n) {
		// Children 0 and 2 are taken as the top and bottom indicators. Both must be hidden again
		// before a reply counts as handled.
		View indicator = ((ViewGroup) list).getChildAt(0);
		View footer = ((ViewGroup) list).getChildAt(2);
		waitUntil(() -> backend.requests.size() >= n && indicator.getVisibility() == View.GONE
				&& footer.getVisibility() == View.GONE, 10000);
		// The exact count, checked after the wait, catches any extra request a drag set off.
		assertEquals(n, backend.requests.size());
	}

	private String lastPage() {
		return backend.requests.get(backend.requests.size() - 1).param("page");
	}

	@Test
	public void pullUpPagesOnPullDownReloadsAndAnEmptyPageToastsAllLoaded() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		NamesFragment fragment = new NamesFragment();
		host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		shadowOf(Looper.getMainLooper()).idle();
		View pullView = host.findViewById(R.id.pull_to_refresh);
		ListView list = (ListView) host.findViewById(android.R.id.list);
		waitForRequests(pullView, 1);
		waitUntil(() -> list.getCount() >= 2, 2000);
		assertEquals(2, list.getCount());

		pull(pullView, 300, 100, 2);
		assertEquals("2", lastPage());
		assertEquals(4, list.getCount());

		// 第 3 页失败：下次上拉仍取第 3 页
		failNext = true;
		pull(pullView, 300, 100, 3);
		// The thrown error leaves the rows at four.
		assertEquals(4, list.getCount());
		pull(pullView, 300, 100, 4);
		assertEquals("3", lastPage());
		assertEquals(5, list.getCount());
		assertEquals("n5", fragment.adapter.getItem(4));

		pull(pullView, 300, 100, 5);
		assertEquals("4", lastPage());
		// Page 4 is empty, so the toast shows and the row count stays at five.
		assertEquals("已加载全部", ShadowToast.getTextOfLatestToast());
		assertEquals(5, list.getCount());
		pull(pullView, 300, 100, 6);
		// The page counter did not advance, so page 4 is asked for again.
		assertEquals("4", lastPage());

		pull(pullView, 100, 300, 7);
		assertEquals("1", lastPage());
		// A reload replaces the rows instead of appending, so the list and the adapter data both
		// hold two.
		assertEquals(2, list.getCount());
		assertTrue(list.getCount() == fragment.adapter.getDatas().size());
	}
}
