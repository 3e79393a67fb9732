/*
 * Drives a TXLivePlayer from the room record. setRoomInfo stores the record and decides whether
 * the viewer has paid, onStateChange tells the view which screen to show, and the view then calls
 * play, playReplay or resumePlay. For unpaid viewers, play starts the tryTick chain, which counts
 * tryLeft down once a second and stops playback at zero. The click handler, player events and the
 * trial timer share pauseState, url and playType, so the start button knows whether to resume or
 * restart.
 */
package livepresenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import com.tencent.rtmp.ITXLivePlayListener;
import com.tencent.rtmp.TXLivePlayer;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.LiveInfoJson;
import com.veldania.priritor.live.net.resp.LiveGetRoomInfo;
import com.veldania.priritor.live.utils.PrefsUtil;

import java.util.Locale;

import livelistener.LivePlayerListener;

/**
 * 播放：按直播状态切到预告倒计时、直播、暂停或回放；付费直播未购票时只能试看 tryTime 秒。
 * 状态：0 预告，1 直播，3 暂停，4 回放
 */
public class PlayerPresenter implements ITXLivePlayListener, View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	/** 0 播放中，1 用户暂停，2 停止（出错、暂停或试看结束） */
	public int pauseState;
	public boolean ignoreRotate;
	/** 1 直播，2 回放 */
	public int viewType;

	private final LivePlayerListener view;
	private final TXLivePlayer player;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LiveInfoJson record;
	private boolean hostOnly, commitOpen = true, paid = true, pausedByStop;
	private int tryLeft, playType;
	private String url;

	/**
	 * Each run removes one second and reposts itself while time remains. With tryLeft 3, play
	 * shows 00:03, the runs show 00:02 and then 00:01, and the third run stops playback and opens
	 * the pay dialog.
	 */
	private final Runnable tryTick = new Runnable() {
		@Override
		public void run() {
			tryLeft--;
			if (tryLeft > 0) {
				view.setTryTime(true, format(tryLeft));
				handler.postDelayed(this, 1000);
			} else {
				stop();
				pauseState = 2;
				view.setTryTime(false, "");
				view.onPlayStateChange(1);
				view.setBigPlayerBtnState(true, 0);
				view.showPayDialog();
			}
		}
	};

	public PlayerPresenter(LivePlayerListener view, String foreshowId) {
		this.view = view;
		player = new TXLivePlayer(view.getCtx());
		player.setPlayerView(view.getVideoView());
		player.setPlayListener(this);
		view.getStartBtn().setOnClickListener(this);
		view.getRotateBtn().setOnClickListener(this);
		view.getCommitBtn().setOnClickListener(this);
		view.getSeekBar().setOnSeekBarChangeListener(this);
	}

	/** 房间信息到达时记下本地时间，倒计时据此扣掉已过去的时间 */
	public void setRoomInfo(LiveGetRoomInfo roomInfo) {
		LiveInfoJson last = record;
		record = roomInfo.getRecord();
		if (record == null) {
			return;
		}
		PrefsUtil.putLong(view.getCtx(), "SP_SERVER_TIME", System.currentTimeMillis());
		// Only live mode 3 needs payment, and a view authority of 1 counts as already paid.
		paid = record.getLiveMode() != 3 || record.getViewAuthority() == 1;
		// tryLeft is reset only when the live id changes, so refreshing the same room does not
		// give back trial time already used.
		if (last == null || !TextUtils.equals(last.getLiveId(), record.getLiveId())) {
			tryLeft = record.getTryTime();
		}
		onStateChange(record.getStatus(), record.getPauseReason());
	}

	public void onStateChange(int state, String content) {
		if (record == null) {
			return;
		}
		view.changeTo(state);
		switch (state) {
		case 0:
			view.getForecastBtn().setText(R.string.live_forecast);
			view.changeToWait(record.getStartLeftTime());
			break;
		case 1:
			viewType = 1;
			view.setVideoControlType(1);
			view.changeToPlaying(record.getPlayUrl(), TXLivePlayer.PLAY_TYPE_LIVE_FLV);
			break;
		case 4:
			viewType = 2;
			view.setVideoControlType(2);
			view.changeToPlayReplay();
			break;
		// Any status other than 0, 1 and 4 is shown as paused, with a default text when content is
		// empty.
		default:
			pauseState = 2;
			view.changeToPause(TextUtils.isEmpty(content)
					? view.getCtx().getString(R.string.live_paused) : content);
			break;
		}
	}

	public void play(String url, int type) {
		this.url = url;
		playType = type;
		// An unpaid viewer with no trial time left gets the big play button instead of a stream.
		if (!paid && tryLeft <= 0) {
			view.onPlayStateChange(1);
			view.setBigPlayerBtnState(true, 0);
			return;
		}
		view.setSmallLoading();
		player.startPlay(url, type);
		// Removing any pending tick first keeps a single countdown chain running when play is
		// called again.
		handler.removeCallbacks(tryTick);
		if (!paid) {
			view.setTryTime(true, format(tryLeft));
			handler.postDelayed(tryTick, 1000);
		}
	}

	public void playReplay() {
		play(record.getReplayUrl(), TXLivePlayer.PLAY_TYPE_VOD_MP4);
	}

	/**
	 * The countdown is cancelled along with playback, so trial time is not spent while nothing
	 * plays.
	 */
	public void stop() {
		handler.removeCallbacks(tryTick);
		player.stopPlay(true);
	}

	public void resumePlay() {
		if (url != null) {
			view.setBigPlayerBtnState(false, 0);
			play(url, playType);
		}
	}

	public boolean needPay() {
		return !paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
		if (paid) {
			handler.removeCallbacks(tryTick);
		}
	}

	public boolean isHostOnly() {
		return hostOnly;
	}

	public void setHostOnly(boolean hostOnly) {
		this.hostOnly = hostOnly;
	}

	public boolean isCommitOpen() {
		return commitOpen;
	}

	/** 直播简介 */
	public void showDesc(Activity activity) {
		if (record != null) {
			new AlertDialog.Builder(activity).setTitle(record.getTitle())
					.setMessage(record.getBrief()).show();
		}
	}

	/** 点视频切换控制条 */
	public void toggleController() {
		View controller = view.getVideoCountrollerView();
		controller.setVisibility(controller.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	public void onStop() {
		// Remembers whether playback was running, so onResume resumes only what onStop paused, not
		// a pause the user made.
		pausedByStop = player.isPlaying();
		if (pausedByStop) {
			player.pause();
		}
	}

	public void onResume() {
		if (pausedByStop) {
			pausedByStop = false;
			player.resume();
		}
	}

	public void destroy() {
		stop();
	}

	@Override
	public void onPlayEvent(int event, Bundle param) {
		if (event == TXLivePlayer.PLAY_EVT_PLAY_BEGIN) {
			pauseState = 0;
			view.removeSmallLoading();
			view.changeToVideoError(View.GONE);
			view.onPlayStateChange(0);
		} else if (event < 0) {
			pauseState = 2;
			view.onStartPlayError();
			view.onPlayStateChange(2);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == view.getRotateBtn()) {
			view.rotate();
		} else if (v == view.getCommitBtn()) {
			commitOpen = !commitOpen;
			view.getCommitBtn().setImageResource(commitOpen ? R.drawable.btn_live_meeting_commit_open
					: R.drawable.btn_live_meeting_commit_close);
			view.toggleCommitState(commitOpen);
		} else if (v == view.getStartBtn()) {
			if (player.isPlaying()) {
				player.pause();
				pauseState = 1;
				view.onPlayStateChange(1);
			} else if (needPay() && tryLeft <= 0) {
				view.showPayDialog();
			} else if (url != null) {
				// After a stop the player needs startPlay again, which play provides; after a user
				// pause, resume is enough. The view is told it is playing at once, before the
				// player reports PLAY_EVT_PLAY_BEGIN.
				if (pauseState == 2) {
					play(url, playType);
				} else {
					player.resume();
				}
				pauseState = 0;
				view.onPlayStateChange(0);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		view.setCurrentDuration(format(progress));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Seeks to the bar's progress, the same value onProgressChanged formats as seconds.
		player.seek(seekBar.getProgress());
	}

	/**
	 * Minutes and seconds with two digits each; for example, 125 gives "02:05". Locale.US keeps
	 * the digits ASCII.
	 */
	private static String format(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}
}
