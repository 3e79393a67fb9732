/*
 * Runs a large live-meeting room screen: it plays a live stream, a replay or a countdown before
 * the start, and shows a chat list, a strip of viewers and a paid-ticket flow. onCreate wires the
 * views, creates the dialog, room and IM managers and registers a broadcast receiver, then either
 * asks for room info straight away or logs in first, with loginSucc asking for it after. The
 * room-info response (code 1005) fills CurLiveInfo, hands the data to PlayerPresenter, schedules
 * room entry, starts the comment poll and sends the follow-up requests; every HTTP reply comes
 * back through onHttpResponse or onHttpError, keyed by request code. Chat messages go into pending
 * lists and are flushed into messages and hostMessages at most once a second through refreshTimer
 * and handler message 5. Those two lists are shared by reference with chatAdapter and chatLayout.
 */
package com.veldania.priritor.live.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.google.gson.Gson;
import com.tencent.av.TIMAvManager;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.veldania.priritor.live.LiveAccount;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.base.RightSwipeActivity;
import com.veldania.priritor.live.fragment.LiveMeetingChatLayout;
import com.veldania.priritor.live.model.ChatMeetEntity;
import com.veldania.priritor.live.model.ColumnInfo;
import com.veldania.priritor.live.model.CurLiveInfo;
import com.veldania.priritor.live.model.GiftWithUerInfo;
import com.veldania.priritor.live.model.LiveCommentItemInfo;
import com.veldania.priritor.live.model.LiveCommentListInfo;
import com.veldania.priritor.live.model.LiveCommentListInfos;
import com.veldania.priritor.live.model.LiveInfoJson;
import com.veldania.priritor.live.model.LiveMeetMsgInfo;
import com.veldania.priritor.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.priritor.live.model.LiveUserInfo;
import com.veldania.priritor.live.model.MemberInfo;
import com.veldania.priritor.live.model.MySelfInfo;
import com.veldania.priritor.live.model.RewordVeldaNiaBi;
import com.veldania.priritor.live.model.SynchronizeInfo;
import com.veldania.priritor.live.net.LiveResponse;
import com.veldania.priritor.live.net.LiveRoomView;
import com.veldania.priritor.live.net.req.BuyTicketRequest;
import com.veldania.priritor.live.net.req.CommentListRequest;
import com.veldania.priritor.live.net.req.LiveColumnsRequest;
import com.veldania.priritor.live.net.req.LiveUserInfoRequest;
import com.veldania.priritor.live.net.req.MySybCountRequest;
import com.veldania.priritor.live.net.req.RoomInfoRequest;
import com.veldania.priritor.live.net.req.ShopListRequest;
import com.veldania.priritor.live.net.req.ViewerListRequest;
import com.veldania.priritor.live.net.resp.LiveColumnsResp;
import com.veldania.priritor.live.net.resp.LiveGetRoomInfo;
import com.veldania.priritor.live.net.resp.LiveMySybCount;
import com.veldania.priritor.live.net.resp.LiveShopListResp;
import com.veldania.priritor.live.net.resp.LiveUserInfoResp;
import com.veldania.priritor.live.net.resp.LiveViewerResp;
import com.veldania.priritor.live.utils.DrawableUtil;
import com.veldania.priritor.live.utils.HorizontalLayoutManager;
import com.veldania.priritor.live.utils.LoginCheck;
import com.veldania.priritor.live.utils.NetworkUtil;
import com.veldania.priritor.live.utils.PrefsUtil;
import com.veldania.priritor.live.utils.ScreenUtil;
import com.veldania.priritor.live.utils.ServerEnvUtil;
import com.veldania.priritor.live.utils.SxbLog;
import com.veldania.priritor.live.utils.ToastUtil;
import com.veldania.priritor.live.views.CountdownView;
import com.veldania.priritor.live.views.InviteDialog;
import com.veldania.priritor.live.views.LiveCustomLoading;
import com.veldania.priritor.live.views.LiveDialog;
import com.veldania.priritor.live.views.PayLiveBottomLayout;
import com.veldania.priritor.live.views.customviews.ChatInputView;
import com.veldania.priritor.live.views.customviews.HeaderListView;
import com.veldania.priritor.media.widget.SwipProcessView;

import liveadapter.ChatAdapter;
import liveadapter.MemberAdapter;

import livecallback.ChatActions;

import livepresenter.DialogManager;
import livepresenter.HttpManager;
import livepresenter.ImManager;
import livepresenter.InviteHelper;
import livepresenter.LoginPresenter;
import livepresenter.MessageBuilder;
import livepresenter.PlayerPresenter;
import livepresenter.RoomManager;
import livepresenter.UserInfoProvider;

import livelistener.ImEventListener;
import livelistener.LivePlayerListener;
import livelistener.VideoStateListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 *         大型直播
 */
public class LiveMeetingActivity extends RightSwipeActivity implements
		View.OnClickListener, LiveMeetingChatLayout.ChatLayoutListener,
		LiveRoomView, ChatActions, InviteHelper.InviteListener ,LivePlayerListener ,
		VideoStateListener, ImEventListener {

	public PlayerPresenter getmPresenter() {
		return playerPresenter;
	}

	/**
	 * Holds the same value, 1, as the request code that GotoPay passes to the recharge screen and
	 * that onActivityResult matches.
	 */
	public static final int GO_TO_PAY = 1;
	static final String TAG = LiveMeetingActivity.class.getSimpleName();
	public static final String EXTRA_BG_IMAGEURL = "EXTRA_BG_IMAGEURL";
	/**
	 * Inviter id from the launch intent; it goes with the room-info request and with the ticket
	 * purchase, and is empty when the short invoke overload is used.
	 */
	private String inviter = "";

	/**
	 * Opens the room with no inviter and without forcing a new task.
	 */
	public static void invoke(Context ctx, String liveId, String bgImageUrl) {
		invoke(ctx, liveId, bgImageUrl, false, "");
	}

	public static void invoke(Context ctx, String liveId, String bgImageUrl,
			String inviter) {
		invoke(ctx, liveId, bgImageUrl, false, inviter);
	}

	/**
	 * Puts the live id, background URL and inviter into the three extras read by onCreate. A new
	 * task is forced when the context is not an Activity, which the platform requires for starting
	 * an activity from such a context, or when FromOuter is set. With no network nothing is
	 * launched: only a toast is shown.
	 */
	public static void invoke(Context ctx, String liveId, String bgImageUrl,
			boolean FromOuter, String inviter) {
		Intent intent = new Intent(ctx, LiveMeetingActivity.class);
		intent.putExtra(EXTRA_FORSHOW_ID, liveId);
		intent.putExtra(EXTRA_BG_IMAGEURL, bgImageUrl);
		intent.putExtra(EXTRA_INVITER, inviter);
		if (!(ctx instanceof Activity) || FromOuter) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (NetworkUtil.isConnected(ctx)) {
			ctx.startActivity(intent);
		} else {
			ToastUtil.makeToast(ctx, "查看直播失败，请稍后再试", Toast.LENGTH_SHORT);
			ToastUtil.show();
		}
	}

	/**
	 * Leaves the countdown or pause state: the countdown stops, the pause-reason container (the
	 * parent of pauseReasonText) is hidden, the playing status and video view show, and then the
	 * presenter starts the given URL with its type.
	 */
	@Override
	public void changeToPlaying(String url, int type) {
		countdownView.stop();
		controllerView.setVisibility(View.VISIBLE);
		((View) pauseReasonText.getParent()).setVisibility(View.GONE);
		playingStatusView.setVisibility(View.VISIBLE);
		countingStatusView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		playerPresenter.play(url, type);
	}

	/**
	 * Same view switch as changeToPlaying, but the presenter plays the replay, so no URL is
	 * passed.
	 */
	@Override
	public void changeToPlayReplay() {
		countdownView.stop();
		controllerView.setVisibility(View.VISIBLE);
		((View) pauseReasonText.getParent()).setVisibility(View.GONE);
		playingStatusView.setVisibility(View.VISIBLE);
		countingStatusView.setVisibility(View.GONE);
		videoView.setVisibility(View.VISIBLE);
		playerPresenter.playReplay();
	}

	@Override
	public void changeToWait(long terminalTime) {
		PrefsUtil.getInstance();
		// The stored value is read with a default of 0 and taken from the current clock; the
		// result is then taken off terminalTime. Example: terminalTime 60000 and an offset of 5000
		// leave 55000 ms, so the countdown runs for 55 seconds.
		long timeStamp = PrefsUtil.getLong(this, "SP_SERVER_TIME", 0L);
		long timeSpan = terminalTime
				- (System.currentTimeMillis() - timeStamp);
		// Under one second left there is no countdown: the views switch to the counting layout and
		// the presenter gets state 1 at once, the same state the countdown's onFinish reports. The
		// controller is hidden and then shown again, so it ends up visible.
		if (timeSpan < 1000) {
			removeSmallLoading();
			controllerView.setVisibility(View.GONE);
			countingStatusView.setVisibility(View.VISIBLE);
			countdownView.setVisibility(View.VISIBLE);
			controllerView.setVisibility(View.VISIBLE);
			((View) pauseReasonText.getParent()).setVisibility(View.GONE);
			playingStatusView.setVisibility(View.GONE);
			playerPresenter.onStateChange(1, null);
		} else {
			countdownView.setTimeSpan(timeSpan);
			removeSmallLoading();
			countdownView.start();
			// The listener is set after start(); when the countdown ends it zeroes the display,
			// hides the controller and reports state 1 to the presenter, just as the short-wait
			// branch does.
			countdownView.setListener(new CountdownView.CountdownListener() {
				@Override
				public void onFinish() {
					countdownView.updateTime(0L);
					controllerView.setVisibility(View.GONE);
					playerPresenter.onStateChange(1, null);
				}
			});
			countingStatusView.setVisibility(View.VISIBLE);
			countdownView.setVisibility(View.VISIBLE);
			controllerView.setVisibility(View.VISIBLE);
			((View) pauseReasonText.getParent()).setVisibility(View.GONE);
			playingStatusView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the pause reason over the error image, hides the video and stops the player. rotate()
	 * toggles orientation, so calling it only when landscape brings the screen back to portrait.
	 */
	@Override
	public void changeToPause(String text) {
		controllerView.setVisibility(View.GONE);
		errorImage.setVisibility(View.VISIBLE);
		((View) pauseReasonText.getParent()).setVisibility(View.VISIBLE);
		pauseReasonText.setText(text);
		videoView.setVisibility(View.GONE);
		playerPresenter.stop();
		if(rotateState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) rotate();
	}

	/**
	 * Sets only the error image visibility. The screen goes back to portrait only when the image
	 * is being shown, the screen is landscape, the presenter's pauseState is 2 and its
	 * ignoreRotate flag is off.
	 */
	@Override
	public void changeToVideoError(int visible) {
		removeSmallLoading();
		errorImage.setVisibility(visible);
		if(visible==View.VISIBLE&&rotateState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE&&playerPresenter.pauseState==2&&!playerPresenter.ignoreRotate) rotate();
	}

	@Override
	public void onStartPlayError() {

	}

	@Override
	public String getLiveId() {
		return liveIdValue;
	}

	@Override
	public View getVideoCountrollerView() {
		return controllerView;
	}

	public View getBottomDescLayout() {
		return bottomLayout;
	}

	@Override
	public View getVideoContainerView() {
		return videoContainer;
	}

	@Override
	public void exitWithMsg(String msg) {
		ToastUtil.makeToast(LiveAccount.getContext(), msg,
				Toast.LENGTH_SHORT);
		ToastUtil.show();
		exitRoom();
	}

	@Override
	public TextView getForecastBtn() {
		return foreBtn;
	}

	@Override
	public ImageView getCommitBtn() {
		return commitBtn;
	}

	/**
	 * Opening attaches the adapter again and gives it the host-only list or the full list,
	 * according to the presenter, then jumps to the last row. Closing detaches the adapter, so
	 * later notifyDataSetChanged calls during a flush redraw nothing in this list until it is
	 * opened again.
	 */
	@Override
	public void toggleCommitState(boolean open) {
		if (open) {
			msgRootView.setVisibility(View.VISIBLE);
			msgListView.setAdapter(chatAdapter);
			if (playerPresenter.isHostOnly()) {
				chatAdapter.setData(hostMessages);
			} else {
				chatAdapter.setData(messages);
			}
			chatAdapter.notifyDataSetChanged();
			msgListView.setSelection(chatAdapter.getCount());
		} else {
			msgRootView.setVisibility(View.GONE);
			msgListView.setAdapter(null);
		}
	}

	public void onDescClick() {
		playerPresenter.showDesc(this);
	}

	/**
	 * Only swaps which shared list the adapter reads; no messages are copied. Selecting getCount()
	 * lands on the last row.
	 */
	public void onHostOnlyStateChange(boolean isOnlyHost) {
		if (isOnlyHost) {
			chatAdapter.setData(hostMessages);
		} else {
			chatAdapter.setData(messages);
		}
		chatAdapter.notifyDataSetChanged();
		msgListView.setSelection(chatAdapter.getCount());
	}

	@Override
	public TXCloudVideoView getVideoView() {
		return videoView;
	}

	@Override
	public void onPlayStateChange(int state) {
		// startBtn is declared as a View but is cast here to reach setImageResource, so the layout
		// view behind it must be an ImageView.
		ImageView ivStart = (ImageView) startBtn;
		// State 0 gets the pause image and shows progressView. Any other state gets the play image
		// and, for viewType 1 or 2, the error page, except that viewType 2 with state 1 skips the
		// error page.
		switch (state) {
		case 0:
			if(playerPresenter.viewType == 2)
				errorImage.setVisibility(View.GONE);
			ivStart.setImageResource(R.drawable.btn_live_meeting_pause);
			progressView.setVisibility(View.VISIBLE);
			break;
		default:
			if (playerPresenter.viewType == 1
					|| playerPresenter.viewType == 2) { // 只有在直播和回放时才会有错误页
				if(playerPresenter.viewType!=2||state!=1) {
					changeToVideoError(View.VISIBLE);
				}
			}
			ivStart.setImageResource(R.drawable.btn_live_meeting_play);
			break;
		}
	}


	/** 竖屏、横屏的状态 */
	private int rotateState = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	private TextView memberCountText;
	private LiveMeetingChatLayout chatLayout;
	private LinearLayout hostHeadLayout;
	private View backBtn;
	private View rotateBtn;
	private ZSImageView hostIcon;
	private TextView hostNameText;
	private Button followBtn;
	private PayLiveBottomLayout bottomLayout;
	private ImageView payControlBtn;
	/** 每秒累计时长，每三秒拉取一次评论 */
	private Timer pollTimer;
	/**
	 * Created by handler message 6 once room info arrives, and cancelled and cleared in onDestroy.
	 */
	private SyncTask pollTask;

	@Override
	public int getRotateState() {
		return rotateState;
	}

	/**
	 * Branches on the current orientation and then asks for the opposite one. Going to landscape,
	 * the video and progress heights become the screen height measured before the turn, and the
	 * chat overlay width is screen height / 2 - 85 px (1920 gives 875). Going back to portrait,
	 * the height is screenWidth * 9 / 16 (1080 gives 607), and the chat overlay sits below the
	 * video, hidden, with chatLayout reset.
	 */
	@Override
	public void rotate() {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageButton ivRotate = (ImageButton) rotateBtn;
		switch (rotateState) {
		case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:// 竖屏切全屏
			hideKeyboard();
			hostBgView.setVisibility(View.GONE);
			videoContainer.getLayoutParams().height = ScreenUtil.getScreenHeight(this);
			progressView.getLayoutParams().height = ScreenUtil.getScreenHeight(this);
			getCommitBtn().setImageResource(
					playerPresenter.isCommitOpen() ? R.drawable.btn_live_meeting_commit_open
							: R.drawable.btn_live_meeting_commit_close);
			getCommitBtn().setVisibility(View.VISIBLE);
			ivRotate
					.setImageResource(R.drawable.btn_live_meeting_rotate_fullscreen_selector);
			layoutParams.setMargins(dpToPx(0), dpToPx(0), 0, dpToPx(30));
			layoutParams.width = ScreenUtil.getScreenHeight(this)/2-85;
			msgRootView.setLayoutParams(layoutParams);

			// In landscape the overlay follows the commit toggle kept by the presenter; in
			// portrait the chat is shown by chatLayout instead.
			if (playerPresenter.isCommitOpen()) {
				msgRootView.setVisibility(View.VISIBLE);
			} else {
				msgRootView.setVisibility(View.GONE);
			}
			break;
		default:
			getCommitBtn().setVisibility(View.GONE);
			ivRotate
					.setImageResource(R.drawable.btn_live_meeting_rotate_normal_selector);
			hostBgView.setVisibility(View.VISIBLE);
			int normalHeight = screenWidth * 9 / 16;
			videoContainer.getLayoutParams().height = normalHeight;
			progressView.getLayoutParams().height = normalHeight;
			videoContainer.setLayoutParams(videoContainer.getLayoutParams());
			layoutParams.setMargins(dpToPx(0), dpToPx(100) + normalHeight,
					dpToPx(50), dpToPx(55));
			layoutParams.width = ScreenUtil.getScreenWidth(this);
			msgRootView.setLayoutParams(layoutParams);
			msgRootView.setVisibility(View.GONE);
			chatLayout.reset();
			break;
		}
		// Goes through the override below, so rotateState flips too and the next rotate() takes
		// the other branch.
		setRequestedOrientation(rotateState == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * Converts dp to pixels with the display density and truncates the result; at density 3.0, 30
	 * dp gives 90 px and 0 gives 0.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * All orientation requests in this class, including the one in onCreate, pass through here, so
	 * rotateState always matches the last requested orientation.
	 */
	@Override
	public void setRequestedOrientation(int requestedOrientation) {
		super.setRequestedOrientation(requestedOrientation);
		rotateState = requestedOrientation;
	}

	@Override
	public Activity getCtx() {
		return this;
	}

	private SeekBar seekBar;
	private TextView playStartText, tryTimeText, durationText;
	private View startBtn, loadingView, tryLineView;

	@Override
	public SeekBar getSeekBar() {
		return seekBar;
	}

	@Override
	public View getStartBtn() {
		return startBtn;
	}

	@Override
	public View getRotateBtn() {
		return rotateBtn;
	}

	@Override
	public void setCurrentDuration(String currentTime) {
		if (playStartText != null) {
			playStartText.setText(currentTime);
		}
	}

	@Override
	public void setTotalDuration(String duration) {
		if (durationText != null) {
			durationText.setText(duration);
		}
	}

	@Override
	public void setSmallLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void removeSmallLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * Returns a View visibility constant (VISIBLE or GONE as set by the two methods above).
	 */
	public int getSmallLoadingState() {
		return loadingView.getVisibility();
	}

	private View controlHeadBg,
			videoContainer, livingLabel, emptyView;
	private ImageView commitBtn;
	private View playingStatusView, countingStatusView;
	private CountdownView countdownView;

	/**
	 * With sendRequest set, the room is entered again after a 5-second delay on mHandler. Without
	 * it, the activity finishes through the once-only guard.
	 */
	@Override
	public void leaveRoom(boolean sendRequest) {
		if (sendRequest) {
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					roomManager.enterRoom();
				}
			}, 5 * 1000);
		} else {
			finishOnce();
		}
	}

	/**
	 * Any exception from super.finish() is printed and swallowed, and the player is stopped in
	 * either case.
	 */
	@Override
	public void finish() {
		try {
			super.finish();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			playerPresenter.stop();
		}
	}

	/**
	 * The player is destroyed even if super.onDestroy() throws. The poll timer is cancelled so it
	 * no longer requests comments for a room that is gone, and the chat's flush timer ends too: a
	 * later message then only waits in the pending list.
	 */
	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			playerPresenter.destroy();
		}

		// Resets the local viewer count so it does not carry over into a later instance's label
		// updates.
		memberCount = 0;
		if (pollTimer != null) {
			pollTimer.cancel();
			pollTimer = null;
		}
		if (pollTask != null) {
			pollTask.cancel();
			pollTask = null;
		}
		flushed = true;
		mHandler.removeMessages(5);
		refreshTimer.cancel();

		// Clears the shared CurLiveInfo state from memory and from its cache, so the next room
		// starts from a blank state.
		CurLiveInfo.clearMemoryData();
		CurLiveInfo.clearCache(appContext);
		// The IM, room and dialog managers are released after the timers are stopped, so no poll
		// or flush touches them afterward.
		imManager.release();
		roomManager.release();
		dialogManager.release();
		// netReceiver is set in onCreate before registration, so the null check only matters if
		// onCreate did not get that far.
		if (netReceiver != null)
			unregisterReceiver(netReceiver);

		if(bottomLayout != null){
			bottomLayout.release();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		playerPresenter.onStop();
	}

	@Override
	protected void onResume() {
		// The player resumes first; the keyboard watcher below is then attached again, because
		// onPause removes it.
		super.onResume();
		playerPresenter.onResume();

		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				Rect r = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
				// The keyboard counts as shown when more than a third of the screen height is
				// covered. Example: screenHeight 1920 with a visible frame of 1100 leaves 820 px
				// covered, more than 640, so it counts as shown.
				boolean nowShown = screenHeight - (r.bottom - r.top) > screenHeight / 3;
				// Writes keyboardShown only on a change of state; nothing else reacts in this
				// method.
				if ((keyboardShown && !nowShown)
						|| (!keyboardShown && nowShown)) {
					keyboardShown = nowShown;
				}
			}
		};
		getWindow().getDecorView().getViewTreeObserver()
				.addOnGlobalLayoutListener(layoutListener);

		// Starts each resume with the soft keyboard closed.
		hideKeyboard();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The removal method was renamed in API 16; older devices use the older name for the same
		// removal.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			getWindow().getDecorView().getViewTreeObserver()
					.removeOnGlobalLayoutListener(layoutListener);
		} else {
			getWindow().getDecorView().getViewTreeObserver()
					.removeGlobalOnLayoutListener(layoutListener);
		}
	}

	@Override
	public void setVideoControlType(int type) {
		// Type 1 shows the live label and hides the seek bar and total duration; type 2 does the
		// opposite. Any other type leaves the views as they are, and the comment button is hidden
		// in both known cases.
		switch (type) {
		case 1:// 直播
			livingLabel.setVisibility(View.VISIBLE);
			getSeekBar().setVisibility(View.GONE);
			durationText.setVisibility(View.GONE);

			emptyView.setVisibility(View.VISIBLE);
			commitBtn.setVisibility(View.GONE);
			playStartText.setVisibility(View.VISIBLE);
			break;
		case 2:// 回放
			livingLabel.setVisibility(View.GONE);
			getSeekBar().setVisibility(View.VISIBLE);
			durationText.setVisibility(View.VISIBLE);

			emptyView.setVisibility(View.GONE);
			commitBtn.setVisibility(View.GONE);
			playStartText.setVisibility(View.VISIBLE);
			break;
		}
	}

	private ImageView newCommentIcon;
	private ChatInputView chatInputView;
	private RecyclerView memberList = null;
	private ChatAdapter chatAdapter;
	private InviteDialog inviteDialog = null;
	private LoginPresenter loginPresenter;

	public static final String EXTRA_FORSHOW_ID = "EXTRA_FORSHOW_ID";
	public static final String EXTRA_INVITER = "EXTRA_INVITER";
	private DialogManager dialogManager;
	private ImManager imManager;
	private BroadcastReceiver netReceiver;
	RoomManager roomManager;

	/**
	 * True while a viewer-page request is in flight; the viewer strip's scroll listener checks it
	 * so that one page is never asked for twice, and both the 10016 response and its error clear
	 * it.
	 */
	boolean loadingMore;
	private boolean scrolling;
	/**
	 * Set when the chat list comes to rest away from its last row; while set, a landscape flush
	 * shows the new-comment hint instead of jumping to the end.
	 */
	boolean userScrolledUp;
	private String foreshowId;

	private MemberAdapter memberAdapter;
	private LiveDialog gotoPayDialog, payDialog, successDialog;
	private Dialog loadingDialog;

	/**
	 * videoHeight is the 16:9 height for the screen width; it is used for the video, the progress
	 * view and the chat overlay margin.
	 */
	private int screenWidth, videoHeight;
	private TextView foreBtn, pauseReasonText;
	private ZSImageView errorImage;
	private SwipProcessView progressView;
	private String title, bgUrl, brief;
	private View controllerView, msgRootView, newCommentBtn, hostBgView;

	/** 软键盘是否弹出 */
	boolean keyboardShown;
	private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
	int screenHeight;
	/** 历史评论已全部加载 */
	private boolean historyEnd;

	/**
	 * Must run after onCreate has built the presenter and before any flush or comment response,
	 * because chatLayout is dereferenced without a null check in flushPendingMessages, rotate and
	 * the 10033 response. It shares the same two message lists and the current host-only flag.
	 */
	public void setMsgContainer(LiveMeetingChatLayout chatLayout) {
		this.chatLayout = chatLayout;
		this.chatLayout.init(this, messages, hostMessages,
				playerPresenter.isHostOnly());
	}

	@Override
	public void showMemberDialog(MemberInfo memberInfo) {
		dialogManager.showMemberDialog(this, memberInfo);
		showMemberCard(memberInfo.getUserId());
	}



	/**
	 * Same request as loadComments (20 per page, reply code 10033), but when history has ended it
	 * also stops chatLayout's pull-to-refresh.
	 */
	@Override
	public void getHistoryComment(String lastId) {
		if (historyEnd) {
			msgListView.stopRefresh();
			chatLayout.stopRefresh();
		} else {
			CommentListRequest infoRequest = new CommentListRequest(10033, this);
			infoRequest.setParams(CurLiveInfo.getLiveId(), "20", lastId);
			HttpManager.getInstance().send(appContext, infoRequest);
		}
	}

	@Override
	public void changeHostOnlyState(boolean isOnlyHost) {
		// Updates the adapter first and then records the new mode in the presenter, which later
		// flushes and toggleCommitState read.
		onHostOnlyStateChange(isOnlyHost);
		playerPresenter.setHostOnly(isOnlyHost);
	}

	@Override
	public void doChat() {
		if (!LiveAccount.isUserLogin()) {
			dialogManager.showLogin();
			return;
		}
		chatInputView.show();
	}

	/**
	 * The heart is added locally every time; the IM command 3 is sent only when bottomLayout says
	 * a praise should go out.
	 */
	@Override
	public void doHeart() {
		bottomLayout.addHeart(MySelfInfo.getInstance().getId());
		if(bottomLayout.shouldSendPraise()){
			imManager.sendCmd(3,"");
		}
	}

	@Override
	public void doShare() {
		// Sharing needs the room-info response first, since it sets roomReady, the short URL and
		// bizTypeValue.
		if(roomReady) {
			dialogManager.setForeshowId(foreshowId);
			dialogManager.setUserId(MySelfInfo.getInstance().getId());
			dialogManager.share(this, bizTypeValue);
		}
	}

	@Override
	public void payLive() {
		if (!LiveAccount.isUserLogin()) {
			dialogManager.showLogin();
			return;
		}
		showPayDialog();
	}

	@Override
	public void doLogin() {
		dialogManager.showLogin();
	}

	public void setLoadingMore(boolean loadingMore) {
		this.loadingMore = loadingMore;
	}

	/**
	 * Full chat list, oldest first: history pages are inserted at index 0 and live messages are
	 * appended. Both this list and hostMessages are shared with chatAdapter and chatLayout, so
	 * changes show after a notify.
	 */
	ArrayList<ChatMeetEntity> messages;
	/**
	 * Subset of messages whose role is 1 or 4; the host-only view reads it.
	 */
	private ArrayList<ChatMeetEntity> hostMessages;
	HeaderListView msgListView;
	private PlayerPresenter playerPresenter;
	private TXCloudVideoView videoView;


	/**
	 * Uses the last user id in the adapter as the paging cursor, or an empty string when there is
	 * no adapter. The reply comes back as code 10016.
	 */
	final void requestViewers() {
		ViewerListRequest infoRequest = new ViewerListRequest(10016, this);
		String maxId = "";
		if (memberAdapter != null) {
			maxId = memberAdapter.getLastUserId();
		}

		infoRequest.setParams(CurLiveInfo.getLiveId(), CurLiveInfo.getHostID(),
				CurLiveInfo.getRoomNum(), maxId);
		HttpManager.getInstance().send(this, infoRequest);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, as the platform requires for
		// window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Goes through the overriding setRequestedOrientation, so rotateState starts as portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_live_meeting);
		monitorCurrentNetType(); // 检测网络类型
		// The user id is filled from UserInfoProvider only when missing, while the nickname and
		// avatar are refreshed every time.
		if(TextUtils.isEmpty(MySelfInfo.getInstance().getId())) {
			MySelfInfo.getInstance().setId(UserInfoProvider.getUserId());
		}
		MySelfInfo.getInstance().setNickname(UserInfoProvider.getNickname());
		MySelfInfo.getInstance().setAvatar(UserInfoProvider.getAvatar());
		// Asks for the balance early so that sybCount is already set when the pay dialog compares
		// it with the ticket price.
		requestBalance();
		Intent intent = getIntent();
		foreshowId = intent.getStringExtra(EXTRA_FORSHOW_ID);
		inviter = intent.getStringExtra(EXTRA_INVITER);

		videoView = (TXCloudVideoView) findViewById(R.id.video_view);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		playStartText = (TextView) findViewById(R.id.play_start);
		tryTimeText = (TextView) findViewById(R.id.tryseetime);
		tryLineView = findViewById(R.id.lineView);
		durationText = (TextView) findViewById(R.id.duration);
		loadingView = findViewById(R.id.loadingView);
		startBtn = findViewById(R.id.btn_act_live_metting_start_play);
		rotateBtn = findViewById(R.id.btn_act_live_metting_rotate);
		controlHeadBg = findViewById(R.id.controll_head_host_bg);
		videoContainer = findViewById(R.id.video_container);
		livingLabel = findViewById(R.id.tv_living_label);
		emptyView = findViewById(R.id.empyt_view);
		commitBtn = (ImageView) findViewById(R.id.meeting_commit_iv);
		playingStatusView = findViewById(R.id.play_status_playing);
		countingStatusView = findViewById(R.id.play_status_counting);
		countdownView = (CountdownView) findViewById(R.id.forecast_countdown);
		countdownView.init();
		errorImage = (ZSImageView) findViewById(R.id.error_holder_image);
		pauseReasonText = (TextView) findViewById(R.id.tv_pause_reason);
		controllerView = findViewById(R.id.live_outer_controller);
		foreBtn = (TextView) findViewById(R.id.fore_btn);
		progressView = (SwipProcessView) findViewById(R.id.swip_progress);
		screenWidth = ScreenUtil.getScreenWidth(this);
		// Example: a 1080 px wide screen gives 1080 * 9 / 16 = 607 px of video height.
		videoHeight = screenWidth * 9 / 16;
		videoContainer.getLayoutParams().height = videoHeight;
		videoContainer
				.setLayoutParams(videoContainer.getLayoutParams());
		progressView.getLayoutParams().height = videoHeight;
		// progressView is given the container's LayoutParams object itself, so from here both
		// views share one object and a height set through either applies to both.
		progressView.setLayoutParams(videoContainer.getLayoutParams());
		dialogManager = new DialogManager(appContext, 2, this);
		DialogManager.bind(this);
		roomManager = new RoomManager(this, this);
		dialogManager.setRoomManager(roomManager);
		imManager = new ImManager(this, this, this);
		// title is still null at this point; the room-info response sets it later through
		// dialogManager.setTitle.
		dialogManager.setImManager(imManager, title);
		// 注册
		netReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				SxbLog.info(TAG, "mBroadcastReceiver:" + action);
				// Each action is tested separately rather than with else-if. When the host leaves,
				// a toast is shown and only the IM room is quit, so the activity stays open.
				if (action.equals("com.veldania.priritor.live.ACTION_HOST_LEAVE")) { // 主播离开
					ToastUtil.showText(appContext, MessageBuilder
							.build(appContext, getString(R.string.live_end_tips_host), 1));
					leaveIm();
				}
				if (action.equals("net_status_action")) {
					monitorCurrentNetType();
				}
				// When this account is kicked out, the room is left and the activity finished, and
				// the account is logged out before the toast.
				if (action.equals("com.veldania.im.souyuekickedout")) {
					if (loginPresenter == null) {
						loginPresenter = new LoginPresenter(appContext,
								LiveMeetingActivity.this);
					}
					exitRoom();
					LiveAccount.logout(appContext);
					ToastUtil.showRes(LiveMeetingActivity.this,
							R.string.live_priritor_count_out);
				}
				if (action.equals("com.veldania.priritor.liveACTION_LIVE_EXIT")) {
					exitRoom();
				}

			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldania.priritor.live.ACTION_HOST_LEAVE");
		filter.addAction("net_status_action");
		filter.addAction("com.veldania.im.souyuekickedout");
		filter.addAction("com.veldania.priritor.liveACTION_LIVE_EXIT");
		// Priority affects only the order of ordered broadcasts among receivers.
		filter.setPriority(111111);
		// Only senders holding the app's own signature permission reach it, so other apps cannot
		// log the user out or close the room.
		registerReceiver(netReceiver, filter,
				"com.veldania.jlqnzs.permission.LIVE_BROADCAST", null);
		// With IM already logged in, room info is asked for at once; otherwise the login runs
		// first and loginSucc asks for it.
		if (LiveAccount.isImLogin()) {
			requestRoomInfo();
		} else {
			loginPresenter = new LoginPresenter(this, this);
			loginPresenter.login(false);
		}
		// Created after the room-info request is sent; the 1005 handler and most view callbacks
		// dereference it.
		playerPresenter = new PlayerPresenter(this, foreshowId);

		bottomLayout = (PayLiveBottomLayout) findViewById(R.id.paylive_bottomlayout);
		bottomLayout.setForeshowId(foreshowId);
		bottomLayout.setListeners(this, this);
		payControlBtn = (ImageView) findViewById(R.id.paylive_btn_controller);
		payControlBtn.setOnClickListener(this);
		payControlBtn.setVisibility(View.GONE);

		hostHeadLayout = (LinearLayout) findViewById(R.id.live_head_up_layout);
		hostIcon = (ZSImageView) findViewById(R.id.head_icon);
		hostIcon.setOnClickListener(this);
		hostHeadLayout.setOnClickListener(this);
		hostNameText = (TextView) findViewById(R.id.broadcasting_time);

		// Shows whatever host name CurLiveInfo already holds; the room-info response overwrites
		// it.
		if(!TextUtils.isEmpty(CurLiveInfo.getHostName())){
			hostNameText.setText(CurLiveInfo.getHostName());
		}
		memberCountText = (TextView) findViewById(R.id.heart_counts);
		followBtn = (Button) findViewById(R.id.btn_follow_host);
		// Both selector states are built from the same arguments, so the button looks the same
		// when pressed.
		followBtn.setBackground(DrawableUtil.createSelector(DrawableUtil.createShape(
				DrawableUtil.getThemeColor(this),
				DrawableUtil.getThemeColor(this), 100), DrawableUtil.createShape(
				DrawableUtil.getThemeColor(this),
				DrawableUtil.getThemeColor(this), 100)));
		hostBgView = findViewById(R.id.controll_head_host_bg);

		memberList = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);

		memberAdapter = new MemberAdapter(this);
		memberList.setLayoutManager(new HorizontalLayoutManager(this, OrientationHelper.HORIZONTAL,
				false));
		memberList.setAdapter(memberAdapter);
		backBtn = findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);

		// For the host, the follow button is hidden without animation, which also widens the
		// header to wrap its content. For viewers it gets a click handler and the host avatar is
		// loaded.
		if (LiveAccount.isHost()) {
			hideFollowButton(false);
		} else {
			followBtn.setOnClickListener(this);
			hostIcon.a(CurLiveInfo.getHostAvator(),
					g_2.d(this, R.drawable.live_default_head));
		}
		memberCountText.setText(String.valueOf(CurLiveInfo.getMembers()) + getString(R.string.live_member_text));

		// im列表
		msgListView = (HeaderListView) findViewById(R.id.im_msg_listview);
		msgRootView = findViewById(R.id.im_msg_root_view);
		newCommentBtn = findViewById(R.id.live_btn_have_new_comment);
		// Jumps to the newest row and clears the scrolled-up state, so later landscape flushes
		// scroll automatically again.
		newCommentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userScrolledUp = false;
				toggleNewCommentHint(false);
				msgListView.setSelection(chatAdapter.getCount());
			}
		});
		newCommentIcon = (ImageView) findViewById(R.id.live_btn_have_new_comment_icon);
		msgListView.setCacheColorHint(0);
		msgListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Places the chat below the video: a 100 dp gap plus videoHeight, which is 300 + 607 = 907
		// px at density 3.0 on a 1080 px wide screen. The same values are used when rotate()
		// returns to portrait.
		layoutParams.setMargins(dpToPx(0), dpToPx(100) + videoHeight,
				dpToPx(50), dpToPx(55));
		layoutParams.width = ScreenUtil.getScreenWidth(this);
		msgRootView.setLayoutParams(layoutParams);
		messages = new ArrayList<ChatMeetEntity>();
		hostMessages = new ArrayList<ChatMeetEntity>();
		// The adapter starts on the full list; toggleCommitState and onHostOnlyStateChange switch
		// it between the two lists later.
		chatAdapter = new ChatAdapter(this, messages);
		msgListView.setAdapter(chatAdapter);
		msgListView
				.setOnRefreshListener(new HeaderListView.RefreshListener() {
					@Override
					public void onRefresh() {
						Log.e(TAG, "setOnRefreshListener + onRefresh");
						// Before the first history page has come there is nothing older to ask
						// for: room info asks for that page.
						if (messages.isEmpty()) {
							msgListView.stopRefresh();
							return;
						}
						// The oldest row's lastId is the history cursor; only rows from a comment
						// page have one, so an older live row sends "0".
						String lastId = messages.get(0).getLastId();
						loadComments(TextUtils.isEmpty(lastId) ? "0" : lastId);
					}
				});

		msgListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						msgListView.setScrollState(scrollState);

						// Only a list at rest changes userScrolledUp: being on the last row clears
						// it and hides the hint, and anywhere else sets it.
						if (scrollState == SCROLL_STATE_IDLE) {
							boolean atBottom = msgListView
									.getLastVisiblePosition() == msgListView
									.getCount() - 1;
							if (atBottom) {
								userScrolledUp = false;
								toggleNewCommentHint(false);
							} else {
								userScrolledUp = true;
							}
						}
						Log.e(TAG, "onScrollStateChange" + userScrolledUp);
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
						msgListView.setFirstVisibleItem(firstVisibleItem);
					}
				});
		// The tapped member is kept in selectedMember, and the card opens only after LoginCheck
		// passes.
		memberAdapter.setOnMemberClickListener(new MemberAdapter.MemberClickListener() {
			@Override
			public void onMemberClick(View v, MemberInfo memberInfo) {
				selectedMember = memberInfo;
				if (selectedMember != null
						&& LoginCheck.check(LiveMeetingActivity.this)) {
					dialogManager.showMemberDialog(LiveMeetingActivity.this,
							selectedMember);
					showMemberCard(selectedMember.getUserId());
				}
			}
		});
		memberList.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// For the host, a strip holding at least one full page forces hasMoreViewers on,
				// whatever the last response said.
				if (LiveAccount.isHost()) {
					if (memberAdapter.getItemCount() >= ViewerListRequest.PAGE_SIZE) {
						hasMoreViewers = true;
					}
				}

				// A next page is asked for only on a rightward scroll, when no request is pending,
				// more viewers exist and the last item is visible. Example: with 20 items and item
				// 19 visible, 19 + 1 >= 20, so the request goes out.
				if (!loadingMore && dx > 0 && hasMoreViewers) {
					LinearLayoutManager ms = (LinearLayoutManager) memberList
							.getLayoutManager();
					if ((ms.findLastVisibleItemPosition() + 1) >= memberAdapter
							.getItemCount()) {
						setLoadingMore(true);
						requestViewers();
					}
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// scrolling stops memberJoin and handler message 7 from jumping the strip back to
				// the start while the user is dragging it.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					scrolling = true;
				} else {
					scrolling = false;
				}
			}
		});


		// The input view is built once and given the IM manager used to send; the static init gets
		// the application context.
		if (chatInputView == null) {
			chatInputView = new ChatInputView(this);
			chatInputView.setImManager(imManager);
			chatInputView.setType(1);
			ChatInputView.init(getApplicationContext());
		}
	}

	/**
	 * The icon's drawable is read lazily and must be an AnimationDrawable. Hiding stops the
	 * animation only when it is running.
	 */
	private void toggleNewCommentHint(boolean show) {
		if (show) {
			if (hintAnim == null) {
				hintAnim = (AnimationDrawable) newCommentIcon.getDrawable();
			}
			newCommentBtn.setVisibility(View.VISIBLE);
			hintAnim.start();
		} else {
			if (hintAnim != null && hintAnim.isRunning()) {
				hintAnim.stop();
			}
			newCommentBtn.setVisibility(View.GONE);
		}
	}

	private AnimationDrawable hintAnim;

	/**
	 * Asks for 20 comments older than lastId, with "0" for the newest page; the reply is code
	 * 10033. The poll task also calls this, so once historyEnd is set the periodic requests stop
	 * too.
	 */
	private void loadComments(String lastId) {
		if (historyEnd) {
			msgListView.stopRefresh();
		} else {
			CommentListRequest infoRequest = new CommentListRequest(10033, this);
			infoRequest.setParams(CurLiveInfo.getLiveId(), "20", lastId);
			HttpManager.getInstance().send(appContext, infoRequest);
		}
	}

	MemberInfo selectedMember;

	/**
	 * An empty or null id skips the user-info load, while the dialog itself is already open.
	 */
	private void showMemberCard(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			dialogManager.loadUserInfo(userId);
		}
	}

	/**
	 * Live messages that arrived since the last flush; they are cleared after each flush.
	 */
	private ArrayList<ChatMeetEntity> pendingMessages = new ArrayList<ChatMeetEntity>();
	private ArrayList<ChatMeetEntity> pendingHostMessages = new ArrayList<ChatMeetEntity>();
	/**
	 * Counts of rows inserted by the current history page, used only to keep the scroll position
	 * and to detect the last page in the 10033 response.
	 */
	private int pendingCount = 0, pendingHostCount = 0;
	/**
	 * flushed is true while a one-second window is open after a flush; hasPending is true when a
	 * message arrived inside that window and still waits.
	 */
	private boolean flushed = false, hasPending = false;
	/**
	 * One timer for the whole activity; each flush schedules a single task on it, and onDestroy
	 * cancels it.
	 */
	private final Timer refreshTimer = new Timer();
	private TimerTask refreshTask = null;

	/**
	 * Seconds counter ticked by SyncTask and seeded from the room record or a sync message; every
	 * multiple of 3 triggers a comment load.
	 */
	private long timeSpan = 0;
	private long lastSyncTime = 0;

	/**
	 * Whether another viewer page exists, as reported by the last 10016 response; it gates paging
	 * in the strip's scroll listener.
	 */
	boolean hasMoreViewers = false;

	/**
	 * Guard for finishOnce so that several exit paths call finish() only once.
	 */
	private boolean finishing = false;
	/**
	 * Makes sure the system notice and brief are added to the chat only once, whichever comment
	 * response arrives first.
	 */
	boolean historyLoaded = false;
	/**
	 * Hands the list to the handler as message 7 so the adapter and count are changed on the
	 * handler's thread; a null or empty list sends nothing.
	 */
	private void postMembersToUi(ArrayList<MemberInfo> members) {
		if (members != null && members.size() > 0) {
			Message msg = new Message();
			msg.what = 7;
			Bundle data = new Bundle();
			data.putSerializable("memberInfos", members);
			msg.setData(data);
			mHandler.sendMessage(msg);
		}
	}

	private int memberCount = 0;

	/**
	 * Only the inc flag has an effect here: true adds one to the count and writes it to
	 * CurLiveInfo and the label, and false changes nothing.
	 */
	final void updateMemberCount(String id, String nickname, boolean inc) {
		if (inc) {
			memberCount++;
			CurLiveInfo.setMembers(memberCount);
			memberCountText.setText(String.valueOf(CurLiveInfo.getMembers())
					+ getString(R.string.live_member_text));
		}
	}

	/**
	 * Builds a chat row, using the tourist label when the sender name is empty, and queues it;
	 * host roles 1 and 4 go into the host queue as well. Example: A arrives at 0 s and is flushed
	 * at once, opening a window; B at 0.3 s waits; the timer at 1 s flushes B and opens a new
	 * window; at 2 s nothing waits, so the window closes and the next message flushes at once.
	 */
	public void refreshTextListView(String fromId, String senderName,
			String headIcon, String msg, int role, int type) {
		ChatMeetEntity entity = new ChatMeetEntity();
		String name = senderName;
		if (TextUtils.isEmpty(senderName)) {
			name = getString(R.string.live_tourist);
		}
		entity.setId(fromId);
		entity.setSenderName(name);
		entity.setHeadIcon(headIcon);
		entity.setContext(msg);
		entity.setRole(role);
		entity.setType(type);

		hasPending = true;
		pendingMessages.add(entity);
		if (entity.getRole() == 1 || entity.getRole() == 4) {
			pendingHostMessages.add(entity);
		}
		if (!flushed) {
			flushPendingMessages();
		}
	}

	/**
	 * Moves both pending lists into the shared lists and notifies both views. In landscape it
	 * either scrolls to the end or, for a user scrolled up, shows the new-comment hint; in
	 * portrait chatLayout gets the count of new host rows. With nothing pending it only closes the
	 * window.
	 */
	private void flushPendingMessages() {
		if (hasPending) {
			flushed = true;
			hasPending = false;
			messages.addAll(pendingMessages);
			hostMessages.addAll(pendingHostMessages);
			chatAdapter.notifyDataSetChanged();
			chatLayout.notifyDataChanged();
			if (getRotateState() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {

				if (!userScrolledUp) {
					msgListView.setSelection(chatAdapter.getCount());
				} else {

					// In host-only mode, a batch with no host rows adds nothing visible, so the
					// hint is hidden instead.
					if (playerPresenter.isHostOnly()
							&& pendingHostMessages.size() == 0) {
						toggleNewCommentHint(false);
					} else if (msgListView.getVisibility() == View.VISIBLE
							&& msgListView.getLastVisiblePosition() != chatAdapter
									.getCount() - 1) {
						int last = msgListView.getLastVisiblePosition();
						int count = msgListView.getCount();
						Log.e(TAG, "last" + last + "     count " + count);
						toggleNewCommentHint(true);
					}
				}
			} else {
				chatLayout.showNewCount(pendingHostMessages.size());
			}
			pendingMessages.clear();
			pendingHostMessages.clear();
			if (refreshTask != null) {
				refreshTask.cancel();
			}
			// The task runs on the timer thread and only posts message 5, so the next flush runs
			// on mHandler's thread one second later.
			refreshTask = new TimerTask() {
				public void run() {
					SxbLog.debug(TAG,
							"doRefreshListView->task enter with need:"
									+ hasPending);
					mHandler.sendEmptyMessage(5);
				}
			};
			refreshTimer.schedule(refreshTask, 1000);
		} else {
			flushed = false;
		}
	}

	/**
	 * Reply code 1005; both a success and an error end up in the 1005 cases below.
	 */
	private void requestRoomInfo() {
		RoomInfoRequest infoRequest = new RoomInfoRequest(1005, this);
		infoRequest.setParams(foreshowId, inviter);
		SxbLog.trace(TAG,"forshowid = " + foreshowId);
		HttpManager.getInstance().send(this, infoRequest);
	}

	//接收组合消息
	@Override
	public void refreshMeetMsgInfoText(String fromId, String senderName, String headIcon, LiveMeetMsgInfo liveMeetMsgInfo, int type) {
		// The role comes from the message payload, so a payload role of 1 or 4 puts the row into
		// the host list too.
		refreshTextListView(fromId, senderName, headIcon, liveMeetMsgInfo.getMessage(),
				liveMeetMsgInfo.getRole(), type);
	}

	@Override
	public void onStateChange(int state, String content) {
		// Ignored while finishing, so a late callback cannot restart playback or ask for room info
		// again.
		if (isFinishing()) {
			return;
		}

		// State 2 refetches room info; every other state goes to the presenter.
		if(state == 2) {
			requestRoomInfo();
		}else {
			playerPresenter.onStateChange(state, content);
		}
	}

	@Override
	public void setBigPlayerBtnState(boolean isPlay, int imageId) {
		// isPlay hides the swipe progress view and shows the pay or resume control button; imageId
		// is not read.
		progressView.setVisibility(isPlay ? View.GONE : View.VISIBLE);
		payControlBtn.setVisibility(isPlay?View.VISIBLE:View.GONE);
	}

	@Override
	public void changeTo(int type) {
		bottomLayout.changeTo(type);
	}


	@Override
	public void onBackPressed() {
		// In landscape, Back first returns to portrait; only in portrait does it leave the room.
		if(rotateState == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) rotate();
		else exitRoom();
	}

	/**
	 * Runs every second on the poll timer's daemon thread. Example: seeded with timeSpan 100, the
	 * ticks give 101, 102 and 103, and only 102 triggers a comment load, with the IM manager's
	 * last message id as the cursor.
	 */
	private class SyncTask extends TimerTask {
		@Override
		public void run() {
			++timeSpan;
			if (dialogManager != null) {
				if (timeSpan % 3 == 0) {
					loadComments(imManager.getLastMsgId());
				}
			}
		}
	}

	@Override
	public void enterRoomComplete(int id, boolean succ) {
	}

	@Override
	public void quiteRoomComplete(int id, boolean succ) {
	}

	@Override
	public void memberQuiteLive(String[] ids) {
		// Only viewers react, and only when the host is among the ids leaving; the IM room is then
		// quit.
		if (ids != null) {
			for (String id : ids) {
				SxbLog.info(TAG, "memberQuiteLive id " + id);
				if (LiveAccount.isAudience()) {
					if (CurLiveInfo.getHostID().equals(id)) {
						ToastUtil.showText(appContext, MessageBuilder
								.build(appContext, getString(R.string.live_end_tips_menber), 1));
						leaveIm();
					}
				}
			}
		}
	}

	@Override
	public void memberJoin(String id, String name, String headImage) {
		// The count goes up only when the adapter reports that it added the member; the strip
		// jumps to the start unless the user is dragging it.
		MemberInfo memberInfo = new MemberInfo(id, name, headImage);
		boolean res = memberAdapter.addMember(memberInfo);
		if (res) {
			if (!scrolling) {
				memberList.scrollToPosition(0);
			}
			updateMemberCount(id, name, true);
		}

	}

	final void leaveIm() {
		imManager.quitRoom(false);
	}

	@Override
	public void memberJoinLive(String[] userIds) {

	}

	/**
	 * finish() may be reached from several callbacks (exit, kick-out, room error, forced end); the
	 * flag lets only the first go through.
	 */
	private void finishOnce() {
		if (!finishing) {
			finishing = true;
			finish();
		}
	}

	@Override
	public void loginSucc() {
		// The room is entered here only if a room number is already known; room info is asked for
		// anyway and its response schedules room entry too.
		if (CurLiveInfo.getRoomNum() != 0) {
			roomManager.enterRoom();
		}
		requestRoomInfo();
	}

	@Override
	public void loginFail() {
		ToastUtil.showText(appContext, MessageBuilder
				.build(this, getString(R.string.live_end_tips_loginout), 1));
		// Resets the presenter so that a later login can start again.
		loginPresenter.reset();
	}

	public void setDashPlayerIcon(boolean show) {
		if (payControlBtn != null) {
			payControlBtn.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void quiteIMRoomComplete(int id, boolean succ) {
		ToastUtil.showText(appContext, MessageBuilder
				.build(appContext, getString(R.string.live_end_room_no_exit), id));
	}

	@Override
	public void enterIMRoomComplete(int id, boolean succ) {
		if (succ) {
			// On success, the IM group named by the room number is joined and command 1 is sent.
			imManager.joinRoom(CurLiveInfo.getRoomNum() + "");
			imManager.sendCmd(1,"");
		}
	}

	@Override
	public void onHttpResponse(LiveResponse response) {
		// Dispatches on the code given when each request was built: 10019 follow state, 10016
		// viewers, 10033 comments, 10023 balance, 1005 room info, 10037 goods, 10042 columns, 1007
		// ticket purchase.
		switch (response.getRequestCode()) {
		case 10019:
			LiveUserInfoResp userInfoResp = (LiveUserInfoResp)response.getData();
			// A nonzero follow flag hides the follow button without animation.
			if (userInfoResp.getIsFollow()!=0) {
				hideFollowButton(false);
			}
			break;
		case 10016: {
			// The page replaces the adapter's members through message 4; that handler calls
			// updateMemberCount with false, so the count label stays the same.
			LiveViewerResp viewerResp = (LiveViewerResp) response.getData();
			if (viewerResp != null) {
				hasMoreViewers = viewerResp.isHasMore();
				ArrayList<MemberInfo> memberList = viewerResp.getUser();

				if (memberList != null) {
					Message msg = new Message();
					msg.what = 4;
					Bundle data = new Bundle();
					data.putSerializable("memberInfos", memberList);
					msg.setData(data);
					mHandler.sendMessageDelayed(msg, 0);
				}
			}
			// Cleared whether or not the page had data, so scrolling can ask again.
			setLoadingMore(false);
			break;
		}

		case 10033:

			LiveCommentListInfos listInfos = ((LiveCommentListInfos) response
					.getData());
			ArrayList<LiveCommentListInfo> listInfoArrayList = listInfos
					.getCommentList();

			if (listInfoArrayList != null) {
				// Each item is inserted at index 0, so the page's last item ends up at the top of
				// the list. Role 0 becomes 3, every row gets type 18, and the item id becomes the
				// cursor that the refresh listener reads back.
				for (LiveCommentListInfo listInfo : listInfoArrayList) {
					LiveCommentItemInfo commentItemInfo = listInfo
							.getActionParam();
					ChatMeetEntity msgEntity = new ChatMeetEntity();
					msgEntity.setHeadIcon(commentItemInfo.getUserImage());
					int role = commentItemInfo.getRole();
					msgEntity.setRole(role == 0 ? 3 : role);
					msgEntity.setContext(commentItemInfo.getMessage());
					msgEntity.setSenderName(commentItemInfo.getNickname());
					msgEntity.setType(18);
					msgEntity.setId(commentItemInfo.getUserId());
					msgEntity.setLastId(listInfo.getId());
					messages.add(0, msgEntity);
					pendingCount++;
					if (role == 1 || role == 4) {
						hostMessages.add(0, msgEntity);
						pendingHostCount++;
					}
				}
				chatAdapter.notifyDataSetChanged();
				msgListView.stopRefresh();
				chatLayout.notifyDataChanged();
				chatLayout.stopRefresh();
				// Selecting the number of inserted rows keeps the row that was at the top before
				// on screen; with 20 new rows, position 20 is the old first row.
				if (playerPresenter.isHostOnly())
					msgListView.setSelection(pendingHostCount);
				else
					msgListView.setSelection(pendingCount);
				// A short page marks the end of history; for example, 12 rows means no further
				// requests, and the counters are then reset for the next page.
				if (pendingCount < 20) {
					historyEnd = true;
				}
				pendingCount = 0;
				pendingHostCount = 0;
			} else {
				historyEnd = true;
			}
			// Runs after every comment reply (and after an error), but historyLoaded lets the
			// system rows in only once.
			addSystemMessages();
			break;
		case 10023:// 查询余额
			LiveMySybCount liveMySybCount = (LiveMySybCount) response.getData();
			if (liveMySybCount != null) {
				sybCount = liveMySybCount.getSybCount();
			}
			break;
		case 1005:
			LiveGetRoomInfo roomInfo = (LiveGetRoomInfo) response.getData();
			// Without room data the screen cannot play anything, so it shows a toast and closes.
			if(roomInfo == null) {
				ToastUtil.showText(appContext, "查看直播失败，请稍后再试");
				finishOnce();
				break;
			}
			// From here, sharing and the pay dialogs are allowed.
			roomReady = true;
			LiveInfoJson recordInfo = roomInfo.getRecord();
			LiveUserInfo userInfo = roomInfo.getHost();
			if (userInfo != null) {
				CurLiveInfo.setHostAvator(userInfo.getUserImage());
				CurLiveInfo.setHostName(userInfo.getNickname());
				CurLiveInfo.setCharmCount(userInfo.getCharmCount());
				CurLiveInfo.setHostID(userInfo.getUserId());
				hostNameText.setText(CurLiveInfo.getHostName());
				SxbLog.info(TAG, "get room info hostId:"
						+ CurLiveInfo.getHostID());
			}
			if (recordInfo != null) {
				bgUrl = recordInfo.getLiveBg();
				liveIdValue = recordInfo.getLiveId();
				errorImage.a(bgUrl,
						g_2.a(LiveMeetingActivity.this,
								R.drawable.live_gray_holder_shape));
				sybPrice = recordInfo.getSybPrice();
				price = recordInfo.getPrice();
				// Mode 3 switches the share type to the pay variant; the pay button is shown when
				// viewAuthority is not 1 and pgcStatus is not 0.
				if (recordInfo.getLiveMode()==3) {
					bizTypeValue = "Live_meeting_pay";
					if (recordInfo.getViewAuthority()!=1&&recordInfo.getPgcStatus()!=0) {
						payControlBtn.setVisibility(View.VISIBLE);
					}
				}
				appAccountValue = recordInfo.getAppAccount();
			}
			// The presenter gets the room first, because progressView binds to it right after.
			playerPresenter.setRoomInfo(roomInfo);
			progressView.bindPresenter(playerPresenter);
			if (recordInfo != null) {

				CurLiveInfo.setLiveId(recordInfo.getLiveId());
				CurLiveInfo.setRoomNum(recordInfo.getRoomId());

				MySelfInfo.getInstance().setRole(recordInfo.getRole());
				// Role 4 hides the follow button and sets idStatus to 1; any other role sets it to
				// 0.
				if (recordInfo.getRole() == 4) {
					hideFollowButton(false);
					MySelfInfo.getInstance().setIdStatus(1);
				} else {
					MySelfInfo.getInstance().setIdStatus(0);
				}
				CurLiveInfo.setMembers(recordInfo.getWatchCount());
				memberCount = CurLiveInfo.getMembers();
				// Room entry waits 10 ms on the handler and happens only if IM is logged in then;
				// otherwise loginSucc enters later.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (LiveAccount.isImLogin()) {
							roomManager.enterRoom();
						}
					}
				}, 10);
				// Seeds the poll counter; message 6 then loads the avatar, updates the count label
				// and starts the one-second poll.
				timeSpan = recordInfo.getTimeSpan();
				mHandler.sendEmptyMessage(6);
				title = recordInfo.getTitle();
				dialogManager.setTitle(title);
				CurLiveInfo.setShareShortUrl(recordInfo.getShortUrl());
				requestViewers();
				// 加入观众列表
				if (!LiveAccount.isHost()) {
					// Viewers add themselves to the strip and the count, on the UI thread; the
					// host does not.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							final MemberInfo self = new MemberInfo(
									MySelfInfo.getInstance().getId(), MySelfInfo
											.getInstance().getNickname(), MySelfInfo
											.getInstance().getAvatar());
							if (self.getUserId() != null) {
								updateMemberCount(self.getUserId(),
										self.getNickname(), true);
								memberAdapter.addMember(self);
								if (!scrolling) {
									memberList.scrollToPosition(0);
								}
							}
						}
					});

				}

				if (bottomLayout != null) {
					// The current time in milliseconds is appended with "&", so the introduction
					// URL differs on each load.
					String url = roomInfo.getRecord().getIntroductionUrl();
					roomInfo.getRecord().setIntroductionUrl(url+"&"+System.currentTimeMillis());
					bottomLayout.setRoomInfo(roomInfo);
				}

			}
			LiveUserInfoRequest uIReq = new LiveUserInfoRequest(10019, this);
			uIReq.setParams(MySelfInfo.getInstance().getId(), CurLiveInfo.getHostID(), CurLiveInfo.getLiveId());
			HttpManager.getInstance().send(appContext, uIReq);
			// "0" asks for the newest comment page; older pages come from pull-to-refresh.
			loadComments("0");
			String content = recordInfo == null ? null : recordInfo.getBrief();
			if(!TextUtils.isEmpty(content)){
				// The brief is cut to 200 characters: a 350-character brief keeps its first 200.
				brief = roomInfo.getRecord().getBrief().length() > 200 ? roomInfo.getRecord().getBrief().substring(0, 200) : roomInfo.getRecord().getBrief();
			}
			// 获取栏目
			LiveColumnsRequest req = new LiveColumnsRequest(10042 ,this);
			// Columns reply as code 10042, and the goods column triggers a shop request there.
			req.setParams(foreshowId,CurLiveInfo.getLiveId());
			HttpManager.getInstance().send(appContext, req);
			break;
		case 10037:
			LiveShopListResp shopListResp = (LiveShopListResp) response.getData();
			bottomLayout.setGoodsList(shopListResp.getGoodList());
			break;
		case 10042:// 获取栏目
			LiveColumnsResp hostLiveColumnsList = (LiveColumnsResp)response.getData();
			if (hostLiveColumnsList != null){
				ArrayList<ColumnInfo> columns = hostLiveColumnsList.getColumns();
				// Each column whose category is "goods" triggers its own shop-list request, so two
				// such columns send two requests.
				for (ColumnInfo hostLiveColumnInfo:columns){
					String category = hostLiveColumnInfo.getCategory();
					if(TextUtils.equals("goods",category)){
						requestShopList();
					}
				}
				bottomLayout.setColumns(columns);
			}
			break;
		case 1007:
			// Cleared first so that a later purchase can start, even when the reply has no data.
			buying = false;
			if(response.getData()!=null) {
				bottomLayout.setPaid(true);
				playerPresenter.setPaid(true);
				setTryTime(false,"");
				payControlBtn.setVisibility(View.GONE);
				dismissLoading();
				showSuccessDialog();
			}
			break;
		}
	}

	private void requestShopList(){
		ShopListRequest req = new ShopListRequest(10037,this);
		req.setParams(CurLiveInfo.getHostID(),foreshowId, CurLiveInfo.getLiveId());
		HttpManager.getInstance().send(appContext, req);

	}

	/**
	 * Adds the system notice as type 10 and, if present, the brief as type 18 from the host. Both
	 * use role 4, so they also appear in the host-only list.
	 */
	private void addSystemMessages() {
		if (!historyLoaded) {
			refreshTextListView(MySelfInfo.getInstance()
					.getId(), MySelfInfo.getInstance()
					.getNickname(), "", getString(R.string.live_system_meeting_notify),
					4, 10);
			if(!TextUtils.isEmpty(brief)){
				refreshTextListView(CurLiveInfo.getHostID(), CurLiveInfo.getHostName(), CurLiveInfo.getHostAvator(), brief, 4, 18);
			}

			historyLoaded = true;
		}
	}

	@Override
	public void onHttpError(LiveResponse response) {
		switch (response.getRequestCode()) {
		case 10016:
			setLoadingMore(false);
			break;
		case 1005:
			SxbLog.info(TAG, "onHttpError  get room ifo");
			try {
				// Status 700 or 800 closes the screen silently; any other status shows a toast. If
				// the data cannot be read, no toast is shown, and the screen closes in every case.
				int status = response.getData().getHeadStatus();
				if (status != 700 && status != 800) {
					ToastUtil.showText(LiveMeetingActivity.this, "查看直播失败，请稍后再试");
				}
			} catch (Exception e) {
				//非后台返回的错误  忽略提示
			}
			finishOnce();
			break;
		case 10033:
			// A failed page still stops the refresh spinner and lets the system rows in.
			msgListView.stopRefresh();
			addSystemMessages();
			break;
		case 10037:
			bottomLayout.setGoodsList(null);
			break;
		case 10042:
			// Without columns the shop list is still asked for.
			requestShopList();
			break;
		case 1007:
			try {
				int status = response.getData().getHeadStatus();
				// Status 700 fails silently; buying is cleared so that the user can try again.
				if (status != 700) {
					ToastUtil.showText(LiveMeetingActivity.this, "购票失败");
				}
			} catch (Exception e) {
			}
			dismissLoading();
			buying = false;
			break;
		}
	}

	@Override
	public void setSilence(boolean succ) {
		// On success the silence is broadcast as IM command 7 with a type-1 payload, serialised by
		// Gson, naming the member held by dialogManager.
		if (succ) {
			ToastUtil.showRes(this, R.string.live_set_silence_success);
			LiveSilenceAndAdminMsgInfo liveSilenceAndAdminMsgInfo = new LiveSilenceAndAdminMsgInfo();
			liveSilenceAndAdminMsgInfo.setType(1);
			MemberInfo memberInfo = dialogManager.getSilenceMember();
			liveSilenceAndAdminMsgInfo.setUserId(memberInfo.getUserId());
			liveSilenceAndAdminMsgInfo.setNickName(memberInfo.getNickname());
			liveSilenceAndAdminMsgInfo.setUserImage(memberInfo.getUserImage());
			imManager.sendCmd(7, new Gson().toJson(liveSilenceAndAdminMsgInfo));
		} else {
			ToastUtil.showRes(this, R.string.live_set_silence_failed);
		}
	}

	@Override
	public void setAdmin(boolean succ, int type) {
		if (succ) {
			LiveSilenceAndAdminMsgInfo liveSilenceAndAdminMsgInfo = new LiveSilenceAndAdminMsgInfo();
			MemberInfo memberInfo = dialogManager.getRoleMember();
			// Type 1 means set: the payload type is 2; otherwise cancel, with payload type 3.
			// memberAdmin turns these same two types into chat rows.
			if (type == 1) {
				ToastUtil.showRes(this, R.string.live_set_admin_success);
				liveSilenceAndAdminMsgInfo.setType(2);
			} else {
				ToastUtil.showRes(this, R.string.live_cancel_admin_success);
				liveSilenceAndAdminMsgInfo.setType(3);
			}
			liveSilenceAndAdminMsgInfo.setUserId(memberInfo.getUserId());
			liveSilenceAndAdminMsgInfo.setNickName(memberInfo.getNickname());
			liveSilenceAndAdminMsgInfo.setUserImage(memberInfo.getUserImage());
			imManager.sendCmd(7, new Gson().toJson(liveSilenceAndAdminMsgInfo));
		} else {
			if (type == 1) {
				ToastUtil.showRes(this, R.string.live_set_admin_failed);
			} else {
				ToastUtil.showRes(this, R.string.live_cancel_admin_failed);
			}

		}
	}

	@Override
	public void refreshText(String fromId, String text, String senderName) {

	}

	@Override
	public void refreshInfoText(String fromId, String text, String nickName, int type) {
		// Only type 1 with text becomes a chat row, with role 0 and type 17.
		if (text != null && type == 1) {
			refreshTextListView(fromId, nickName, "", text, 0, 17);
		}
	}

	@Override
	public void refreshThumbUp(String fromId, String nickName, boolean isUp) {
		// Hearts from others are drawn only when bottomLayout reports live state 1.
		if(bottomLayout.getLiveState() == 1) {
			bottomLayout.addHeart(fromId);
		}
	}

	public void memberJoin(ArrayList<MemberInfo> members) {
		postMembersToUi(members);
	}

	@Override
	public void memberQuit(String identifier, String nickName) {
		// Every quit takes one off the count, and removal from the strip uses a fresh MemberInfo
		// carrying the quitting id and nickname.
		memberCount--;
		CurLiveInfo.setMembers(memberCount);
		memberCountText.setText(String.valueOf(CurLiveInfo.getMembers())
				+ getString(R.string.live_member_text));
		memberAdapter.removeMember(new MemberInfo(identifier, nickName, ""));
	}

	@Override
	public void readyToQuit() {
		roomManager.quitRoom();
	}

	@Override
	public void synchronizeInfo(SynchronizeInfo info) {
		// Only positive values override, so a sync message without a count or time leaves both as
		// they were.
		if (info.getWatchCount() > 0) {
			memberCount = info.getWatchCount();
			CurLiveInfo.setMembers(memberCount);
			memberCountText.setText(String.valueOf(memberCount)
					+ getString(R.string.live_member_text));
		}
		if (info.getTimeSpan() > 0) {
			timeSpan = info.getTimeSpan();
		}
	}

	@Override
	public void doFollowHost() {
		hideFollowButton(true);
	}

	@Override
	public void memberAdmin(LiveSilenceAndAdminMsgInfo liveSilenceAndAdminMsgInfo) {
		// The row is built from the local user's id, nickname and avatar; type 2 uses the
		// set-admin text, type 3 the cancel text, and any other type adds nothing.
		if (liveSilenceAndAdminMsgInfo.getType() == 2) {
			refreshTextListView(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname(), MySelfInfo.getInstance().getAvatar(),
					MySelfInfo.getInstance().getNickname() + getString(R.string.live_set_admin_meet), 0, 71);
		}else if(liveSilenceAndAdminMsgInfo.getType() == 3){
			refreshTextListView(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname(), MySelfInfo.getInstance().getAvatar(),
					MySelfInfo.getInstance().getNickname() + getString(R.string.live_cancel_admin_meet), 0, 71);
		}
	}

	public void onEmptyClick(View v) {

	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		// Every click is ignored while a dialogManager dialog is showing.
		if (dialogManager.isShowing()) {
			return;
		}

		if (i == R.id.btn_back) {
			exitRoom();
		} else if (i == R.id.btn_input_message) {
			if (!LiveAccount.isUserLogin()) {
				dialogManager.showLogin();
				return;
			}
			chatInputView.show();
		} else if (i == R.id.btn_follow_host) {
			if (!LiveAccount.isUserLogin()) {
				dialogManager.showLogin();
				return;
			}
			dialogManager.followHost(CurLiveInfo.getHostID());
			imManager.sendCmd(8, "");
			followHost(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname());
			hideFollowButton(true);
		} else if (i == R.id.head_icon || i == R.id.live_head_up_layout) {
			selectedMember = new MemberInfo(CurLiveInfo.getHostID(), CurLiveInfo.getHostName(), CurLiveInfo.getHostAvator());
			dialogManager.showMemberDialog(this, selectedMember);
			showMemberCard(selectedMember.getUserId());
		} else if (i == R.id.share_live) {
			if(roomReady) {
				dialogManager.setForeshowId(foreshowId);
				dialogManager.setUserId(MySelfInfo.getInstance().getId());
				dialogManager.share(this, bizTypeValue);
			}
		} else if (i == R.id.paylive_btn_controller) {
			if (!LiveAccount.isUserLogin()) {
				dialogManager.showLogin();
				return;
			}
			if(!roomReady) return;
			// If the presenter says payment is still due, the pay dialog opens; otherwise the
			// button is hidden and playback resumes.
			if(playerPresenter.needPay()) {
				showPayDialog();
			} else {
				payControlBtn.setVisibility(View.GONE);
				playerPresenter.resumePlay();//继续播放
			}

		}
	}

	/**
	 * Quits the IM room with true (leaveIm passes false), then the AV room, then finishes once.
	 */
	final void exitRoom() {
		imManager.quitRoom(true);
		roomManager.quitRoom();
		finishOnce();
	}

	@Override
	public void alreadyInLive(String[] roomId) {

	}

	@Override
	public void enterRoomFiled(int delayTime) {

	}

	@Override
	public void memberSilence(String nickName) {
		String sendMsg = nickName + appContext.getString(R.string.live_member_silence_meet_im);
		refreshTextListView(MySelfInfo.getInstance().getId(), MySelfInfo.getInstance().getNickname(), MySelfInfo.getInstance().getAvatar(),
				sendMsg, 0, 7);
	}


	@Override
	public void forceEnd(boolean local) {
		finishOnce();
	}

	/**
	 * Acts only while the button is visible. Without the anim flag, the host header is also set to
	 * wrap its content.
	 */
	private void hideFollowButton(boolean anim) {
		if (followBtn.getVisibility() == View.VISIBLE) {
			followBtn.setVisibility(View.GONE);
			if (!anim) {
				LinearLayout.LayoutParams hostInfoParams = (LinearLayout.LayoutParams) hostHeadLayout
						.getLayoutParams();
				hostInfoParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
				hostHeadLayout.setLayoutParams(hostInfoParams);
			}

		}
	}

	private void hideKeyboard() {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getWindow().getDecorView()
				.getWindowToken(), 0);
	}

	public void monitorCurrentNetType() {
		int netType = NetworkUtil.getNetType(this);
		// Shows the tip only when connected and the network type is not 2.
		if (!(netType == 2) && NetworkUtil.isConnected(this)) {
			ToastUtil.showTip(this, R.string.live_net_change_4g);
		}
	}

	public boolean showInviteView(String identifier) {
		return false;
	}

	public void sendEndLiveRequest() {

	}

	@Override
	public void startRecordCallback(boolean isSucc) {

	}

	@Override
	public void stopRecordCallback(boolean isSucc, List<String> files) {

	}

	//监测网络包丢包率
	@Override
	public void lossRateHigh(int lossRate) {

	}

	public void pushStreamSucc(TIMAvManager.StreamRes streamRes) {

	}

	@Override
	public void stopStreamSucc() {

	}

	@Override
	public void showInviteDialog() {

	}

	@Override
	public void hideInviteDialog() {

	}

	@Override
	public void hostLeave(String id, String nickname) {

	}

	@Override
	public void hostBack(String id, String nickname) {

	}

	@Override
	public void rewordVeldaNiaBi(RewordVeldaNiaBi bean) {

	}

	@Override
	public void receiveGift(boolean fromPhone, GiftWithUerInfo giftInfo) {

	}

	@Override
	public void showVideoView(boolean playing, String userId) {

	}

	@Override
	public void refreshUI(String userId) {

	}

	@Override
	public void cancelInviteView(String userId) {

	}

	public void cancelMemberView(String userId) {

	}

	/**
	 * price and sybPrice come from the room record; liveIdValue and appAccountValue become the
	 * product id and account in the purchase; bizTypeValue starts as the plain meeting type and
	 * switches to the pay type for mode 3.
	 */
	private String price, liveIdValue = "", bizTypeValue = "Live_meeting", appAccountValue = "";
	private float sybCount = 0;
	private int sybPrice = 0;
	private boolean roomReady = false;
	/**
	 * True from the start of a purchase until its reply or error, so that two purchases never run
	 * at once.
	 */
	private boolean buying = false;

	/**
	 * Built once with the title current at that time. The 3-second auto-dismiss is posted only
	 * when the dialog is first built, so later shows stay until the user closes them.
	 */
	public void showSuccessDialog() {
		if (successDialog == null) {
			successDialog = new LiveDialog(appContext,
					R.layout.live_paylive_success);
			TextView  nameText = (TextView) successDialog
					.findViewById(R.id.dialog_message_info);
			nameText.setText(title);
			successDialog.setCanceledOnTouchOutside(true);
			successDialog.setCancelable(true);
			uiHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (successDialog != null) {
						try {
							if (successDialog.isShowing()) {
								successDialog.dismiss();
							}
						} catch (Exception e) {

						}
					}
				}
			}, 3 * 1000 );
		}
		successDialog.show();
	}

	@Override
	public void showPayDialog() {
		// The balance is refreshed on each call, but the reply arrives later, so the confirm check
		// uses sybCount as it is when tapped.
		requestBalance();
		if(!roomReady)return;
		// Built once, so the price text stays as it was on the first open. On confirm, example: a
		// balance of 50 against a price of 60 opens the recharge prompt, while 60 or more starts
		// the purchase with a loading dialog.
		if (payDialog == null) {
			String tips = "直播票价：<font color='red'>" + sybPrice + "</font>钻石（人民币"
					+ price + "元）";
			payDialog = new LiveDialog(appContext,
					R.layout.live_paylive_dialog);
			Button btnCancel = (Button) payDialog
					.findViewById(R.id.dialog_cancel);
			Button btnConfirm = (Button) payDialog
					.findViewById(R.id.dialog_confirm);
			TextView nameText = (TextView) payDialog
					.findViewById(R.id.dialog_message_info);
			TextView priceText = (TextView) payDialog
					.findViewById(R.id.pay_dialog_message_info_two);
			nameText.setText(title);
			priceText.setText(Html.fromHtml(tips));
			payDialog.setCanceledOnTouchOutside(false);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					payDialog.dismiss();
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					payDialog.dismiss();
					if (sybCount >= sybPrice) {
						showLoadingDialog();
						doPayLiveRequest();
					} else {
						showGotoPayDialog();
					}
				}
			});
		}
		payDialog.show();
	}
	@Override
	public void setTryTime(boolean isTryTime, String tryLeftTime) {
		if (isTryTime) {
			tryLineView.setVisibility(View.VISIBLE);
			tryTimeText.setVisibility(View.VISIBLE);
			String text;
			text = "试看剩余:" + tryLeftTime;
			tryTimeText.setText(text);
		} else {
			tryLineView.setVisibility(View.GONE);
			tryTimeText.setVisibility(View.GONE);
		}
	}

	public void doPayLiveRequest(){
		// A second tap while a purchase is pending only shows a toast. The reply to code 1007
		// clears the flag.
		if(buying){
			ToastUtil.makeToast(this, "请稍后，正在购买中",Toast.LENGTH_SHORT);
			ToastUtil.show();
			return;
		}
		buying = true;

		BuyTicketRequest req = new  BuyTicketRequest(1007,this);

		String name = MySelfInfo.getInstance().getNickname();//用户昵称
		String fee = sybPrice+"" ;
		String payType = "1";//付款方式
		String producedId = liveIdValue ;//商品id
		String subject = title;//主题
		String userId = MySelfInfo.getInstance().getId();
		String inviter = this.inviter;
		String appAccounts = appAccountValue;

		// The title goes in both the second and the sixth position; the fee is the ticket price in
		// the app's currency, as a string.
		req.setParams(name,subject,fee,payType,producedId,subject,userId,inviter,appAccounts);
		HttpManager.getInstance().send(appContext, req);
	}

	/**
	 * Cannot be cancelled by the user; the purchase reply or its error dismisses it.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {

			loadingDialog = new Dialog(this,R.style.live_dialog_style);
			LiveCustomLoading view = new LiveCustomLoading(this, R.color.transparent);
			loadingDialog.setContentView(view);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		loadingDialog.show();
	}
	private void dismissLoading(){
		if(loadingDialog !=null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}


	public void showGotoPayDialog() {

		if(!roomReady)return;
		if (gotoPayDialog == null) {
			gotoPayDialog = new LiveDialog(appContext,
					R.layout.live_dialog_title);
			Button btnCancel = (Button) gotoPayDialog
					.findViewById(R.id.dialog_cancel);
			Button btnConfirm = (Button) gotoPayDialog
					.findViewById(R.id.dialog_confirm);
			TextView dialogTiiel = (TextView) gotoPayDialog.findViewById(R.id.live_dialog_title);
			dialogTiiel.setText("余额不足");
			TextView messageTV = (TextView) gotoPayDialog
					.findViewById(R.id.dialog_message_info);

			String message = appContext.getResources().getString(
					R.string.live_syb_gottopay_dialog);
			messageTV.setText(message);


			gotoPayDialog.setCanceledOnTouchOutside(false);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					gotoPayDialog.dismiss();
				}
			});

			btnConfirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					GotoPay();
					gotoPayDialog.dismiss();
				}
			});
		}
		gotoPayDialog.show();

	}

	/**
	 * Built once; the host is chosen by the server environment index, and the page URL carries the
	 * room ids, user id and the build time.
	 */
	public void showPayinviteDialog() {

		if(!roomReady)return;
			if (inviteDialog == null) {
				String host;
				// 按服务器环境选择地址
				switch (ServerEnvUtil.getEnv(appContext)) {
				case 0:
					host = "http://mtest.live.example/";
					break;
				case 1:
					host = "http://moltest.live.example/";
					break;
				case 2:
					host = "http://m.live.example/";
					break;
				case 3:
					host = "http://mtest.live.example/";
					break;
				default:
					host = "http://m.live.example/";
					break;
				}
				String url = host + "payliveapp/H5Invitation_Ranking?foreshowId="+ foreshowId+"&liveId="+liveIdValue+"&userid="+MySelfInfo.getInstance().getId()+"&time="+System.currentTimeMillis() ;
					inviteDialog = new InviteDialog(this, url);
			}
			inviteDialog.show();

	}

	/**
	 * Opens recharge with request code 1, whose result onActivityResult reads.
	 */
	public void GotoPay(){
		UserInfoProvider.gotoRecharge(this,1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful recharge gives the new balance in the "sybCount" extra, default 0, and the
		// pay dialog opens again.
		if(resultCode == RESULT_OK) {
			switch (requestCode){

				case 1:
					sybCount =  data.getFloatExtra("sybCount",0);
					showPayDialog();
					break;
			}
		}
	}

	private void requestBalance(){
		MySybCountRequest getInfoRequest = new MySybCountRequest(10023, this);
		getInfoRequest.setParams(MySelfInfo.getInstance().getId());
		HttpManager.getInstance().send(appContext, getInfoRequest);
	}

	@Override
	public void followHost(String id, String nickname){

	}


	/**
	 * Created in a field initialiser, so it runs on the looper of the thread that constructs the
	 * activity. Messages: 4 replaces the viewer strip, 5 flushes chat, 6 starts the poll timer
	 * (first tick after one second, then every second, on a daemon thread), 7 adds new viewers and
	 * counts them, and the two large codes handle the invite button and a shop-list refresh.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 4: {// 查询在线人数
					ArrayList<MemberInfo> membersInroom = (ArrayList<MemberInfo>) msg
							.getData().getSerializable("memberInfos");
					if (memberAdapter != null) {
						memberAdapter.setMembers(membersInroom);
					}
					for (MemberInfo member : membersInroom) {

						updateMemberCount(member.getUserId(),
								member.getNickname(), false);
					}
				}
				break;
				case 5://聊天列表更新
					flushPendingMessages();
					break;
				case 6:// current live info
					hostIcon.a(CurLiveInfo.getHostAvator(),
							g_2.d(LiveMeetingActivity.this, R.drawable.live_default_head));
					memberCountText.setText(String.valueOf(CurLiveInfo.getMembers())
							+ getString(R.string.live_member_text));
					pollTimer = new Timer(true);
					pollTask = new SyncTask();
					pollTimer.schedule(pollTask, 1 * 1000, 1 * 1000);
					break;
				case 7: {// 查询新进用户
					final ArrayList<MemberInfo> members = (ArrayList<MemberInfo>) msg
							.getData().getSerializable("memberInfos");
					memberAdapter.addMembers(members);
					if (!scrolling) {
						memberList.scrollToPosition(0);
					}
					for (MemberInfo member : members) {
						if (member != null) {
							updateMemberCount(member.getUserId(),
									member.getNickname(), true);
						}
					}
				}
				break;
				case 2333333:
					int id = (int) msg.obj;
					if (id == R.id.paylive_make_invite ) {
						if (!LiveAccount.isUserLogin()) {
							dialogManager.showLogin();
						} else {
							showPayinviteDialog();
						}
					}
					break;
				case 2333334:
					requestShopList();
					break;
			}

			// Returning false lets Handler.handleMessage also run, which does nothing for a plain
			// Handler.
			return false;
		}
	});



}
