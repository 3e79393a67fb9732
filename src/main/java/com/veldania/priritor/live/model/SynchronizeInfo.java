/*
 * Read-only sync payload: the number of viewers (watchCount) and the seconds since the start
 * (timeSpan).
 */
package com.veldania.priritor.live.model;

/** 同步消息：在线人数和已播秒数 */
public class SynchronizeInfo {
	private int watchCount;
	private long timeSpan;

	public int getWatchCount() { return watchCount; }
	public long getTimeSpan() { return timeSpan; }
}
