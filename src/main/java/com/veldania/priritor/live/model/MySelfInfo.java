/*
 * A single process-wide object holding the current user's id, nickname, avatar, role and id status
 * in the live room. LiveAccount reads its role to tell the host from the audience and clears its
 * id on logout.
 */
package com.veldania.priritor.live.model;

/** 当前用户在直播中的信息 */
public class MySelfInfo {
	private static final MySelfInfo instance = new MySelfInfo();
	private String id, nickname, avatar;
	private int role, idStatus;

	public static MySelfInfo getInstance() { return instance; }

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getRole() { return role; }
	public void setRole(int role) { this.role = role; }
	public void setIdStatus(int idStatus) { this.idStatus = idStatus; }
}
