/*
 * Read-only host details from the room-info reply: id, nickname, avatar and a long charm count.
 */
package com.veldania.priritor.live.model;

/** 本场主播 */
public class LiveUserInfo {
	private String userImage, nickname, userId;
	private long charmCount;

	public String getUserImage() { return userImage; }
	public String getNickname() { return nickname; }
	public String getUserId() { return userId; }
	public long getCharmCount() { return charmCount; }
}
