/*
 * Read-only record of one live session from the room-info reply; only the introduction URL can be
 * set afterwards.
 */
package com.veldania.priritor.live.model;

/**
 * 直播记录（1005）。status 0 预告，1 直播，3 暂停，4 回放；startLeftTime 距开播的毫秒；
 * tryTime 付费直播的试看秒数
 */
public class LiveInfoJson {
	private String liveBg, liveId, price, appAccount, title, shortUrl, introductionUrl, brief;
	private String playUrl, replayUrl, pauseReason;
	/**
	 * Each int here is a code or a count. status takes the values listed above, and tryTime is in
	 * seconds, so 60 means one minute of preview.
	 */
	private int sybPrice, liveMode, viewAuthority, pgcStatus, roomId, role, watchCount, status, tryTime;
	/**
	 * startLeftTime is in milliseconds, so 90000 means the show starts in a minute and a half.
	 */
	private long timeSpan, startLeftTime;

	public String getLiveBg() { return liveBg; }
	public String getLiveId() { return liveId; }
	public int getSybPrice() { return sybPrice; }
	public String getPrice() { return price; }
	public int getLiveMode() { return liveMode; }
	public int getViewAuthority() { return viewAuthority; }
	public int getPgcStatus() { return pgcStatus; }
	public String getAppAccount() { return appAccount; }
	public int getRoomId() { return roomId; }
	public int getRole() { return role; }
	public int getWatchCount() { return watchCount; }
	public long getTimeSpan() { return timeSpan; }
	public String getTitle() { return title; }
	public String getShortUrl() { return shortUrl; }
	public String getIntroductionUrl() { return introductionUrl; }
	/**
	 * The only setter, so callers can replace the introduction page address after loading.
	 */
	public void setIntroductionUrl(String url) { introductionUrl = url; }
	public String getBrief() { return brief; }
	public int getStatus() { return status; }
	public String getPlayUrl() { return playUrl; }
	public String getReplayUrl() { return replayUrl; }
	public String getPauseReason() { return pauseReason; }
	public long getStartLeftTime() { return startLeftTime; }
	public int getTryTime() { return tryTime; }
}
