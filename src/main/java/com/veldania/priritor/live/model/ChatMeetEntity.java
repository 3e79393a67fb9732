/*
 * Plain holder for one chat row, used by the chat panel's adapter and by its click and paging
 * logic.
 */
package com.veldania.priritor.live.model;

/**
 * 聊天列表的一条：role 1/4 主播或官方，3 观众，0 系统；type 10 系统公告，17 提示，18 评论，7 禁言，71 管理员
 */
public class ChatMeetEntity {
	/**
	 * id is passed on as the member's user id for the member card. lastId is the paging cursor,
	 * read from the list's top entry.
	 */
	private String id, senderName, headIcon, context, lastId;
	private int role, type;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getSenderName() { return senderName; }
	public void setSenderName(String senderName) { this.senderName = senderName; }
	public String getHeadIcon() { return headIcon; }
	public void setHeadIcon(String headIcon) { this.headIcon = headIcon; }
	public String getContext() { return context; }
	public void setContext(String context) { this.context = context; }
	public int getRole() { return role; }
	public void setRole(int role) { this.role = role; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getLastId() { return lastId; }
	public void setLastId(String lastId) { this.lastId = lastId; }
}
