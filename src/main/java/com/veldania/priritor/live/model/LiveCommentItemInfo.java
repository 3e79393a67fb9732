/*
 * Read-only body of one past comment: the sender's id, nickname, avatar and role, plus the message
 * text. It has getters only.
 */
package com.veldania.priritor.live.model;

/** 评论内容 */
public class LiveCommentItemInfo {
	private String userImage, message, nickname, userId;
	private int role;

	public String getUserImage() { return userImage; }
	public int getRole() { return role; }
	public String getMessage() { return message; }
	public String getNickname() { return nickname; }
	public String getUserId() { return userId; }
}
