/*
 * Chat panel that shows one of two caller-owned message lists through a ChatAdapter and forwards
 * user actions to a ChatLayoutListener. init must run once the children are inflated, since it
 * finds them by id, and every other method assumes it has run. The caller changes the shared lists
 * and then calls notifyDataChanged, which follows the newest entry only if the view was already
 * near the bottom.
 */
package com.veldania.priritor.live.fragment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.ChatMeetEntity;
import com.veldania.priritor.live.model.MemberInfo;
import com.veldania.priritor.live.views.customviews.HeaderListView;

import java.util.ArrayList;

import liveadapter.ChatAdapter;

/**
 * 竖屏底部的聊天栏：全部/只看主播、下拉加载更早评论、点评论看成员卡片、主播新消息提示。
 * 列表和页面共用同一份消息（不复制）
 */
public class LiveMeetingChatLayout extends LinearLayout {

	public interface ChatLayoutListener {
		void getHistoryComment(String lastId);

		void changeHostOnlyState(boolean isOnlyHost);

		void showMemberDialog(MemberInfo memberInfo);
	}

	private ChatLayoutListener listener;
	private ArrayList<ChatMeetEntity> all, hostOnly;
	private ChatAdapter adapter;
	private HeaderListView listView;
	private TextView newCount;
	private CheckBox hostOnlyBox;

	public LiveMeetingChatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(ChatLayoutListener l, ArrayList<ChatMeetEntity> allMessages,
			ArrayList<ChatMeetEntity> hostMessages, boolean isHostOnly) {
		listener = l;
		all = allMessages;
		hostOnly = hostMessages;
		listView = (HeaderListView) findViewById(R.id.live_chat_list);
		newCount = (TextView) findViewById(R.id.live_chat_new_count);
		hostOnlyBox = (CheckBox) findViewById(R.id.live_chat_host_only);
		// The switch is set before its listener is attached, so restoring the saved state does not
		// fire a change back to the page.
		adapter = new ChatAdapter(getContext(), isHostOnly ? hostOnly : all);
		listView.setAdapter(adapter);
		hostOnlyBox.setChecked(isHostOnly);
		hostOnlyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Swap the list, redraw, then report the choice to the page.
				adapter.setData(isChecked ? hostOnly : all);
				adapter.notifyDataSetChanged();
				listener.changeHostOnlyState(isChecked);
			}
		});
		listView.setOnRefreshListener(new HeaderListView.RefreshListener() {
			@Override
			public void onRefresh() {
				// The cursor always comes from the top entry of the full list, even in host-only
				// mode. An empty list or a null id sends "0", which asks for the newest page.
				String lastId = all.isEmpty() ? null : all.get(0).getLastId();
				listener.getHistoryComment(lastId == null ? "0" : lastId);
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listView.setScrollState(scrollState);
				// Reaching the bottom hides the badge, since the new host messages are now in
				// view.
				if (atBottom()) {
					newCount.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				listView.setFirstVisibleItem(first);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ChatMeetEntity entity = adapter.getItem(position);
				// Only comments (type 18) with a sender id open a member card; taps on other rows
				// do nothing.
				if (entity.getType() == 18 && entity.getId() != null) {
					listener.showMemberDialog(new MemberInfo(entity.getId(), entity.getSenderName(),
							entity.getHeadIcon()));
				}
			}
		});
		newCount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reset();
			}
		});
	}

	/** 回到竖屏：跳到最新，收起提示 */
	public void reset() {
		newCount.setVisibility(View.GONE);
		listView.setSelection(adapter.getCount());
	}

	public void stopRefresh() {
		listView.stopRefresh();
	}

	public void notifyDataChanged() {
		// Checked before the notify, because added rows raise the count and the view would then no
		// longer seem to be at the bottom.
		boolean follow = atBottom();
		adapter.notifyDataSetChanged();
		if (follow) {
			listView.setSelection(adapter.getCount());
		}
	}

	/** n 条主播新消息，看不到列表底部时提示 */
	public void showNewCount(int n) {
		// Nothing shows for zero or fewer, or when the newest rows are already visible. This
		// method never hides the badge.
		if (n > 0 && !atBottom()) {
			newCount.setText(getContext().getString(R.string.live_new_host_msg, n));
			newCount.setVisibility(View.VISIBLE);
		}
	}

	private boolean atBottom() {
		// No rows counts as the bottom. Otherwise the last visible row must be within two of the
		// end: with 50 rows, 48 passes and 47 does not.
		return listView.getChildCount() == 0
				|| listView.getLastVisiblePosition() >= listView.getCount() - 2;
	}
}
