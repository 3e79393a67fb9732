/*
 * Inflates live_paylive_bottom into itself and switches between a chat page, a web introduction
 * and a goods list through tabs. Heart and buy taps go to the ChatActions from setListeners. The
 * invite button and the goods tab send messages to the host LiveMeetingActivity's handler. The
 * input and share buttons use the page's own listener. On first attach the chat layout is handed
 * to that activity.
 */
package com.veldania.priritor.live.views;

import android.content.Context;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldania.priritor.live.R;
import com.veldania.priritor.live.activity.LiveMeetingActivity;
import com.veldania.priritor.live.fragment.LiveMeetingChatLayout;
import com.veldania.priritor.live.model.ColumnInfo;
import com.veldania.priritor.live.model.GoodsInfo;
import com.veldania.priritor.live.net.resp.LiveGetRoomInfo;

import java.util.ArrayList;

import livecallback.ChatActions;

/**
 * 直播页竖屏的下半部分：聊天/栏目标签（简介、商品）、发言、购票、邀请榜、分享和点赞。
 * 建好的聊天栏交给页面（setMsgContainer）
 */
public class PayLiveBottomLayout extends LinearLayout implements View.OnClickListener {
	/** 两次点赞命令的最短间隔 */
	private static final long PRAISE_INTERVAL = 1000;
	private ChatActions actions;
	private String foreshowId;
	/**
	 * liveState stays -1 until changeTo is called; hearts counts addHeart calls and is shown on
	 * heartView.
	 */
	private int liveState = -1, hearts;
	/**
	 * Starts one interval back so the first shouldSendPraise passes: with uptime 0 or more, now
	 * minus -1000 is at least 1000.
	 */
	private long lastPraise = -PRAISE_INTERVAL;
	/**
	 * Keeps the hand-over to one time, even if the view is detached and attached again.
	 */
	private boolean chatHandedOn;
	private final LiveMeetingChatLayout chatLayout;
	private final WebView introView;
	private final LinearLayout goodsView, tabs;
	private final TextView heartView;
	private final View buyBtn, inviteBtn;

	public PayLiveBottomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.live_paylive_bottom, this, true);
		chatLayout = (LiveMeetingChatLayout) findViewById(R.id.paylive_chat);
		introView = (WebView) findViewById(R.id.paylive_intro);
		goodsView = (LinearLayout) findViewById(R.id.paylive_goods);
		tabs = (LinearLayout) findViewById(R.id.paylive_tabs);
		heartView = (TextView) findViewById(R.id.paylive_heart);
		buyBtn = findViewById(R.id.paylive_buy);
		inviteBtn = findViewById(R.id.paylive_make_invite);
		findViewById(R.id.paylive_tab_chat).setOnClickListener(this);
		heartView.setOnClickListener(this);
		buyBtn.setOnClickListener(this);
		inviteBtn.setOnClickListener(this);
	}

	public void setForeshowId(String foreshowId) {
		this.foreshowId = foreshowId;
	}

	/** 发言和分享交给页面的点击处理 */
	public void setListeners(ChatActions actions, View.OnClickListener click) {
		this.actions = actions;
		findViewById(R.id.btn_input_message).setOnClickListener(click);
		findViewById(R.id.share_live).setOnClickListener(click);
	}

	/** 页面建好消息列表、显示出来时，把聊天栏交给页面（只交一次） */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!chatHandedOn) {
			chatHandedOn = true;
			// activity() casts the context, so this view needs a LiveMeetingActivity as its
			// context or the cast throws.
			activity().setMsgContainer(chatLayout);
		}
	}

	public void setRoomInfo(LiveGetRoomInfo roomInfo) {
		introView.loadUrl(roomInfo.getRecord().getIntroductionUrl());
		// The pay flag is liveMode 3: the invite button shows only then, and buy also needs a view
		// authority other than 1.
		boolean pay = roomInfo.getRecord().getLiveMode() == 3;
		inviteBtn.setVisibility(pay ? VISIBLE : GONE);
		buyBtn.setVisibility(pay && roomInfo.getRecord().getViewAuthority() != 1 ? VISIBLE : GONE);
	}

	public void setPaid(boolean paid) {
		// Overrides the buy visibility set by setRoomInfo, whichever of the two runs last wins.
		buyBtn.setVisibility(paid ? GONE : VISIBLE);
	}

	/** 直播状态（同播放状态），1 为直播中 */
	public void changeTo(int type) {
		liveState = type;
		// The heart can be tapped only in state 1.
		heartView.setVisibility(type == 1 ? VISIBLE : GONE);
	}

	public int getLiveState() {
		return liveState;
	}

	public void addHeart(String userId) {
		// userId is not used; each call adds one and the new total is formatted through the
		// live_hearts string.
		hearts++;
		heartView.setText(getContext().getString(R.string.live_hearts, hearts));
	}

	public boolean shouldSendPraise() {
		long now = SystemClock.uptimeMillis();
		// A call within 1000 ms of the last accepted one returns false and leaves lastPraise
		// alone: accepted at 5000, refused at 5600, accepted at 6000.
		if (now - lastPraise < PRAISE_INTERVAL) {
			return false;
		}
		lastPraise = now;
		return true;
	}

	/** 每个栏目一个标签；商品栏目显示商品列表 */
	public void setColumns(ArrayList<ColumnInfo> columns) {
		// Keeps only the first child of tabs, so repeated calls replace the column tabs instead of
		// piling them up.
		while (tabs.getChildCount() > 1) {
			tabs.removeViewAt(1);
		}
		for (final ColumnInfo column : columns) {
			TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.live_column_tab,
					tabs, false);
			tab.setText(column.getTitle());
			// onClick tells column tabs from the other views by this ColumnInfo tag.
			tab.setTag(column);
			tab.setOnClickListener(this);
			tabs.addView(tab);
		}
	}

	public void setGoodsList(ArrayList<GoodsInfo> goods) {
		// A null or empty list still shows one live_no_goods line.
		goodsView.removeAllViews();
		if (goods == null || goods.isEmpty()) {
			addGoodsLine(getContext().getString(R.string.live_no_goods));
			return;
		}
		for (GoodsInfo item : goods) {
			addGoodsLine(getContext().getString(R.string.live_goods_line, item.getName(), item.getPrice()));
		}
	}

	public void release() {
		introView.stopLoading();
	}

	private void addGoodsLine(String text) {
		TextView line = new TextView(getContext());
		line.setText(text);
		goodsView.addView(line);
	}

	/**
	 * Given one of the three pages, shows it and hides the other two.
	 */
	private void showPage(View page) {
		chatLayout.setVisibility(page == chatLayout ? VISIBLE : GONE);
		introView.setVisibility(page == introView ? VISIBLE : GONE);
		goodsView.setVisibility(page == goodsView ? VISIBLE : GONE);
	}

	private LiveMeetingActivity activity() {
		return (LiveMeetingActivity) getContext();
	}

	@Override
	public void onClick(View v) {
		// Column tabs are checked first: category "goods" shows the goods page and sends empty
		// message 2333334 to the activity's handler; any other category shows the introduction
		// loaded in setRoomInfo.
		if (v.getTag() instanceof ColumnInfo) {
			if ("goods".equals(((ColumnInfo) v.getTag()).getCategory())) {
				showPage(goodsView);
				activity().mHandler.sendEmptyMessage(2333334);
			} else {
				showPage(introView);
			}
		} else if (v.getId() == R.id.paylive_tab_chat) {
			showPage(chatLayout);
		} else if (v == heartView) {
			// actions is set only by setListeners, which must run before a heart or buy tap.
			actions.doHeart();
		} else if (v == buyBtn) {
			actions.payLive();
		} else if (v == inviteBtn) {
			// Message 2333333 carries the invite button's view id as obj.
			activity().mHandler.sendMessage(Message.obtain(activity().mHandler, 2333333,
					R.id.paylive_make_invite));
		}
	}
}
