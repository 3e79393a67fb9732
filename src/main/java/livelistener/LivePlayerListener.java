/*
 * Page contract that a player presenter drives. The getters expose the host Activity, live id,
 * video view and control widgets. The void methods switch the page between playing, replay,
 * waiting, paused, trial and exit states. Because it extends VideoStateListener, one implementer
 * gets both these page commands and the raw player-state callbacks.
 */
package livelistener;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;

/** PlayerPresenter 操作的直播页面 */
public interface LivePlayerListener extends VideoStateListener {
	Activity getCtx();

	String getLiveId();

	TXCloudVideoView getVideoView();

	View getVideoCountrollerView();

	View getVideoContainerView();

	SeekBar getSeekBar();

	View getStartBtn();

	View getRotateBtn();

	TextView getForecastBtn();

	ImageView getCommitBtn();

	int getRotateState();

	void rotate();

	void toggleCommitState(boolean open);

	void setVideoControlType(int type);

	void changeToPlaying(String url, int type);

	void changeToPlayReplay();

	/**
	 * The wait state takes a long time value, while the durations in VideoStateListener arrive as
	 * strings.
	 */
	void changeToWait(long terminalTime);

	void changeToPause(String text);

	void exitWithMsg(String msg);

	void setTryTime(boolean isTryTime, String tryLeftTime);

	void showPayDialog();

	void setBigPlayerBtnState(boolean isPlay, int imageId);

	void changeTo(int type);
}
