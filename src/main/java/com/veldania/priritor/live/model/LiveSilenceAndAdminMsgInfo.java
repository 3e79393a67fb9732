/*
 * Holds one mute or admin-change command: its type code and the affected user's id, nickname and
 * avatar.
 */
package com.veldania.priritor.live.model;

/** IM 命令 7：type 1 禁言，2 设为管理员，3 取消管理员 */
public class LiveSilenceAndAdminMsgInfo {
	/**
	 * Holds 1, 2 or 3 as listed above; other values are not named.
	 */
	private int type;
	private String userId, nickName, userImage;

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getUserId() { return userId; }
	public void setUserId(String userId) { this.userId = userId; }
	public String getNickName() { return nickName; }
	public void setNickName(String nickName) { this.nickName = nickName; }
	public void setUserImage(String userImage) { this.userImage = userImage; }
}
