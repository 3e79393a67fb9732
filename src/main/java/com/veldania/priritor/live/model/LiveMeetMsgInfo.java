/*
 * Immutable IM chat message: its text and the sender's role, both fixed in the constructor.
 */
package com.veldania.priritor.live.model;

/** IM 聊天消息 */
public class LiveMeetMsgInfo {
	private String message;
	private int role;

	public LiveMeetMsgInfo(String message, int role) {
		this.message = message;
		this.role = role;
	}

	public String getMessage() { return message; }
	public int getRole() { return role; }
}
