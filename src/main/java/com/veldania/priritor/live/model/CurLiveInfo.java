/*
 * Holds the current live room in static fields, so every screen in the process reads and writes
 * the same values. clearMemoryData puts them back to null and zero; clearCache does nothing.
 */
package com.veldania.priritor.live.model;

import android.content.Context;

/**
 * 当前直播的信息
 */
public class CurLiveInfo {
	/**
	 * Because these are static, values carry over between rooms until clearMemoryData runs.
	 */
	private static String liveId, hostID, hostName, hostAvator, shareShortUrl;
	private static int roomNum, members;
	private static long charmCount;

	public static String getLiveId() { return liveId; }
	public static void setLiveId(String id) { liveId = id; }
	public static String getHostID() { return hostID; }
	public static void setHostID(String id) { hostID = id; }
	public static int getRoomNum() { return roomNum; }
	public static void setRoomNum(int num) { roomNum = num; }
	public static String getHostName() { return hostName; }
	public static void setHostName(String name) { hostName = name; }
	public static String getHostAvator() { return hostAvator; }
	public static void setHostAvator(String avator) { hostAvator = avator; }
	public static int getMembers() { return members; }
	public static void setMembers(int count) { members = count; }
	public static long getCharmCount() { return charmCount; }
	public static void setCharmCount(long count) { charmCount = count; }
	public static String getShareShortUrl() { return shareShortUrl; }
	public static void setShareShortUrl(String url) { shareShortUrl = url; }

	public static void clearMemoryData() {
		// The chained assignment sets all five strings to null. The two ints and the charm count
		// go back to 0 below, matching a freshly loaded class.
		liveId = hostID = hostName = hostAvator = shareShortUrl = null;
		roomNum = members = 0;
		charmCount = 0;
	}

	/** 页面缓存不落盘，这里没有要清的 */
	public static void clearCache(Context context) {
	}
}
