package com.tuita.sdk.im.db.module;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the IM SDK's local store of recent conversations (not rebuilt here): what the IM
 * service would have saved; a conversation saved again replaces the one with the same chat id.
 */
public class MessageRecentStore {

	private static final List<MessageRecent> recents = new CopyOnWriteArrayList<MessageRecent>();

	public static List<MessageRecent> all() {
		return new ArrayList<MessageRecent>(recents);
	}

	public static void save(MessageRecent recent) {
		for (MessageRecent r : recents) {
			if (r.getChat_id() == recent.getChat_id()) {
				recents.remove(r);
			}
		}
		recents.add(recent);
	}

	public static void clear() {
		recents.clear();
	}
}
