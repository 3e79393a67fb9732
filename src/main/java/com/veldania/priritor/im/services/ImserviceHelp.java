/*
 * A single process-wide instance that gives the recent conversations from the local message store.
 */
package com.veldania.priritor.im.services;

import com.tuita.sdk.im.db.module.MessageRecent;
import com.tuita.sdk.im.db.module.MessageRecentStore;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时消息的本地数据入口。
 */
public class ImserviceHelp {

	private static final ImserviceHelp instance = new ImserviceHelp();

	public static ImserviceHelp getInstance() {
		return instance;
	}

	/** 最近会话（含未读数），从不为 null */
	public List<MessageRecent> db_getMessageRecent() {
		// Returns a new ArrayList copy, so callers may sort or change it without touching the
		// store's list.
		return new ArrayList<MessageRecent>(MessageRecentStore.all());
	}
}
