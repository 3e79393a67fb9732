package com.tencent.rtmp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * Stand-in for the Tencent RTMP SDK's live/replay player (no decoder or renderer here). It keeps
 * the play state, reports the SDK's begin/end events on the main thread and decodes nothing.
 */
public class TXLivePlayer {

	public static final int PLAY_TYPE_LIVE_FLV = 1;
	public static final int PLAY_TYPE_VOD_MP4 = 4;
	public static final int PLAY_EVT_PLAY_BEGIN = 2004;
	public static final int PLAY_ERR_NET_DISCONNECT = -2301;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private ITXLivePlayListener listener;
	private TXCloudVideoView view;
	private String url;
	private boolean playing;

	public TXLivePlayer(Context context) {
	}

	public void setPlayerView(TXCloudVideoView view) {
		this.view = view;
	}

	public void setPlayListener(ITXLivePlayListener listener) {
		this.listener = listener;
	}

	/** 0 when started; -1 for an empty url, with an error event as the SDK reports it. */
	public int startPlay(String url, int type) {
		this.url = url;
		playing = !TextUtils.isEmpty(url) && view != null;
		event(playing ? PLAY_EVT_PLAY_BEGIN : PLAY_ERR_NET_DISCONNECT);
		return playing ? 0 : -1;
	}

	public void pause() {
		playing = false;
	}

	public void resume() {
		playing = url != null;
	}

	public void seek(int seconds) {
	}

	public int stopPlay(boolean clearLastFrame) {
		playing = false;
		url = null;
		return 0;
	}

	public boolean isPlaying() {
		return playing;
	}

	public String getUrl() {
		return url;
	}

	private void event(final int event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPlayEvent(event, null);
				}
			}
		});
	}
}
