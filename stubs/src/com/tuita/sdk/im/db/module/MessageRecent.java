package com.tuita.sdk.im.db.module;

/**
 * Stand-in for the IM SDK's recent-conversation record (not rebuilt here): a chat or group id and
 * its unread (bubble) count.
 */
public class MessageRecent {

	private final long chat_id;
	private final int bubble_num;

	public MessageRecent(long chatId, int bubbleNum) {
		chat_id = chatId;
		bubble_num = bubbleNum;
	}

	public long getChat_id() {
		return chat_id;
	}

	public int getBubble_num() {
		return bubble_num;
	}
}
