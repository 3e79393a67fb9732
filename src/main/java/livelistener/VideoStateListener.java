/*
 * Player-state callbacks that LivePlayerListener inherits. The current and total durations arrive
 * as preformatted strings.
 */
package livelistener;

/** 播放器的播放状态 */
public interface VideoStateListener {
	void onPlayStateChange(int state);

	void changeToVideoError(int visibility);

	void onStartPlayError();

	void setCurrentDuration(String currentTime);

	void setTotalDuration(String duration);

	void setSmallLoading();

	void removeSmallLoading();
}
