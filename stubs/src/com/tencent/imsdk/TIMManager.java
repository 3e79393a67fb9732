package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Tencent IM SDK (the IM service is not rebuilt here): an in-process IM server.
 * Each TIMManager is one signed-in client; getInstance() is the app's own. Groups keep their
 * members, owner, admins and silenced members, and a group message reaches every other member's
 * listener on the main thread. Another client (new TIMManager()) can join the same group.
 */
public class TIMManager {

	public interface TIMCallBack {
		void onError(int code, String desc);

		void onSuccess();
	}

	public interface TIMMessageListener {
		void onNewMessage(String groupId, String sender, String msgId, String text);
	}

	public static final int ERR_NOT_LOGIN = 6014;
	public static final int ERR_NOT_MEMBER = 10007;
	public static final int ERR_SILENCED = 10017;
	public static final int ERR_NO_PERMISSION = 10004;

	private static class Group {
		String owner;
		final Set<String> admins = new HashSet<String>();
		final Set<String> silenced = new HashSet<String>();
		final Map<String, TIMManager> members = new LinkedHashMap<String, TIMManager>();
	}

	private static final Map<String, Group> groups = new HashMap<String, Group>();
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static int seq;
	private static TIMManager instance;

	private String user;
	private TIMMessageListener listener;

	public static synchronized TIMManager getInstance() {
		if (instance == null) {
			instance = new TIMManager();
		}
		return instance;
	}

	public void login(String identifier, TIMCallBack cb) {
		user = identifier;
		done(cb, 0, null);
	}

	public void logout() {
		synchronized (groups) {
			for (Group g : groups.values()) {
				g.members.remove(user);
			}
		}
		user = null;
	}

	public String getLoginUser() {
		return user;
	}

	public void setMessageListener(TIMMessageListener l) {
		listener = l;
	}

	/** Joins the group; the first member to create it becomes its owner. */
	public void createGroup(String groupId, TIMCallBack cb) {
		synchronized (groups) {
			if (user != null && group(groupId).owner == null) {
				group(groupId).owner = user;
			}
		}
		applyJoinGroup(groupId, cb);
	}

	public void applyJoinGroup(String groupId, TIMCallBack cb) {
		if (user == null) {
			done(cb, ERR_NOT_LOGIN, "not logged in");
			return;
		}
		synchronized (groups) {
			group(groupId).members.put(user, this);
		}
		done(cb, 0, null);
	}

	public void quitGroup(String groupId, TIMCallBack cb) {
		synchronized (groups) {
			group(groupId).members.remove(user);
		}
		done(cb, 0, null);
	}

	/** Delivers text to the other members; refused for non-members and silenced members. */
	public void sendGroupMessage(final String groupId, final String text, TIMCallBack cb) {
		synchronized (groups) {
			Group g = group(groupId);
			if (user == null || !g.members.containsKey(user)) {
				done(cb, ERR_NOT_MEMBER, "not a member");
				return;
			}
			if (g.silenced.contains(user)) {
				done(cb, ERR_SILENCED, "silenced");
				return;
			}
			final String sender = user;
			final String msgId = "msg-" + (++seq);
			for (final TIMManager member : g.members.values()) {
				if (member != this) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (member.listener != null) {
								member.listener.onNewMessage(groupId, sender, msgId, text);
							}
						}
					});
				}
			}
		}
		done(cb, 0, null);
	}

	/** The owner or an admin silences a member. */
	public void modifyGroupMemberSilence(String groupId, String userId, TIMCallBack cb) {
		synchronized (groups) {
			Group g = group(groupId);
			if (user == null || !(user.equals(g.owner) || g.admins.contains(user))) {
				done(cb, ERR_NO_PERMISSION, "no permission");
				return;
			}
			g.silenced.add(userId);
		}
		done(cb, 0, null);
	}

	/** The owner sets or cancels an admin. */
	public void modifyGroupMemberAdmin(String groupId, String userId, boolean admin, TIMCallBack cb) {
		synchronized (groups) {
			Group g = group(groupId);
			if (user == null || !user.equals(g.owner)) {
				done(cb, ERR_NO_PERMISSION, "no permission");
				return;
			}
			if (admin) {
				g.admins.add(userId);
			} else {
				g.admins.remove(userId);
			}
		}
		done(cb, 0, null);
	}

	private static Group group(String groupId) {
		Group g = groups.get(groupId);
		if (g == null) {
			g = new Group();
			groups.put(groupId, g);
		}
		return g;
	}

	private static void done(final TIMCallBack cb, final int code, final String desc) {
		if (cb == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (code == 0) {
					cb.onSuccess();
				} else {
					cb.onError(code, desc);
				}
			}
		});
	}
}
