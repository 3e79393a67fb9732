/*
 * Joins a live room's IM group and turns each group message into a listener call. Every outgoing
 * message goes through send, which fills an ImMsg with the user's nickname, avatar and role, turns
 * it into JSON with Gson and posts it to groupId. onNewMessage parses incoming text back into
 * ImMsg and dispatches on cmd. groupId is the shared state: joinRoom sets it, quitRoom and release
 * clear it, and while it is null nothing is sent. The constructor registers this object as the
 * SDK's message listener, and release removes it.
 */
package livepresenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMManager;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.LiveAccount;
import com.veldania.priritor.live.model.LiveMeetMsgInfo;
import com.veldania.priritor.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.priritor.live.model.MySelfInfo;
import com.veldania.priritor.live.model.SynchronizeInfo;
import com.veldania.priritor.live.net.LiveRoomView;
import com.veldania.priritor.live.utils.ToastUtil;

import livelistener.ImEventListener;

/**
 * 直播群的 IM：加入、退出、发言和命令。一条群消息是 ImMsg 的 JSON。
 * 命令：0 发言，1 进入，2 离开，3 点赞，4 直播状态，5 同步，6 提示，7 禁言/管理员，8 关注主播
 */
public class ImManager implements TIMManager.TIMMessageListener {

	/** 群消息 */
	public static class ImMsg {
		/**
		 * role is 4 for the host and 3 for everyone else, as set in send. state is read only for
		 * cmd 4, and messages built here leave it at 0.
		 */
		public int cmd, role, state;
		public String param, nick, head;
	}

	private final Context context;
	private final ImEventListener listener;
	private final LiveRoomView roomView;
	private final TIMManager client = TIMManager.getInstance();
	private final Gson gson = new Gson();
	private String groupId;
	/**
	 * Volatile, so a read from any thread sees the id most recently written by onNewMessage. It
	 * stays empty until the first chat message arrives.
	 */
	private volatile String lastMsgId = "";

	public ImManager(Context context, ImEventListener listener, LiveRoomView roomView) {
		this.context = context;
		this.listener = listener;
		this.roomView = roomView;
		client.setMessageListener(this);
	}

	/** 主播建群（成为群主），其他人加群 */
	public void joinRoom(String group) {
		// Set before the create or join call, so messages for this group pass the filter in
		// onNewMessage from then on.
		groupId = group;
		if (LiveAccount.isHost()) {
			client.createGroup(group, null);
		} else {
			client.applyJoinGroup(group, null);
		}
	}

	public void sendCmd(int cmd, String param) {
		send(cmd, param, null);
	}

	/** 发言：发送成功后自己的消息也进聊天列表 */
	public void sendText(final String text, int type) {
		send(0, text, new TIMManager.TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				ToastUtil.showRes(context, code == TIMManager.ERR_SILENCED
						? R.string.live_send_silenced : R.string.live_send_failed);
			}

			@Override
			public void onSuccess() {
				// The local echo uses the same role rule as send (4 host, 3 others) and the same
				// value 18 that onNewMessage passes for chat.
				listener.refreshMeetMsgInfoText(client.getLoginUser(), MySelfInfo.getInstance()
						.getNickname(), MySelfInfo.getInstance().getAvatar(), new LiveMeetMsgInfo(text,
						LiveAccount.isHost() ? 4 : 3), 18);
			}
		});
	}

	public void silence(String userId, TIMManager.TIMCallBack cb) {
		client.modifyGroupMemberSilence(groupId, userId, cb);
	}

	public void setAdmin(String userId, boolean admin, TIMManager.TIMCallBack cb) {
		client.modifyGroupMemberAdmin(groupId, userId, admin, cb);
	}

	/** 退出群（发出离开命令），完成后回调 readyToQuit */
	public void quitRoom(boolean byUser) {
		if (groupId == null) {
			listener.readyToQuit();
			return;
		}
		// The leave command must go out while groupId is still set, because send drops any message
		// once groupId is null.
		sendCmd(2, "");
		String group = groupId;
		groupId = null;
		// readyToQuit fires on both success and error, so the caller can always finish leaving.
		client.quitGroup(group, new TIMManager.TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				listener.readyToQuit();
			}

			@Override
			public void onSuccess() {
				listener.readyToQuit();
			}
		});
	}

	/** 最近一条 IM 发言的消息 id，没有时为空 */
	public String getLastMsgId() {
		return lastMsgId;
	}

	public void release() {
		if (groupId != null) {
			client.quitGroup(groupId, null);
			groupId = null;
		}
		client.setMessageListener(null);
	}

	private ImMsg send(int cmd, String param, TIMManager.TIMCallBack cb) {
		ImMsg msg = new ImMsg();
		msg.cmd = cmd;
		msg.param = param;
		msg.nick = MySelfInfo.getInstance().getNickname();
		msg.head = MySelfInfo.getInstance().getAvatar();
		msg.role = LiveAccount.isHost() ? 4 : 3;
		// Before joinRoom or after quitRoom or release, the message is built but not sent, and cb
		// is never called.
		if (groupId != null) {
			client.sendGroupMessage(groupId, gson.toJson(msg), cb);
		}
		return msg;
	}

	@Override
	public void onNewMessage(String group, String sender, String msgId, String text) {
		// Drops messages for other groups, including messages for this group after quitRoom or
		// release has cleared groupId.
		if (!TextUtils.equals(group, groupId)) {
			return;
		}
		ImMsg msg = gson.fromJson(text, ImMsg.class);
		switch (msg.cmd) {
		case 0:
			lastMsgId = msgId;
			listener.refreshMeetMsgInfoText(sender, msg.nick, msg.head,
					new LiveMeetMsgInfo(msg.param, msg.role), 18);
			break;
		case 1:
			listener.memberJoin(sender, msg.nick, msg.head);
			break;
		case 2:
			listener.memberQuit(sender, msg.nick);
			roomView.memberQuiteLive(new String[] { sender });
			break;
		case 3:
			listener.refreshThumbUp(sender, msg.nick, true);
			break;
		case 4:
			listener.onStateChange(msg.state, msg.param);
			break;
		case 5:
			// For cmd 5 the param is itself a JSON string, decoded a second time into
			// SynchronizeInfo; cmd 7 does the same.
			listener.synchronizeInfo(gson.fromJson(msg.param, SynchronizeInfo.class));
			break;
		case 6:
			listener.refreshInfoText(sender, msg.param, msg.nick, 1);
			break;
		case 7:
			LiveSilenceAndAdminMsgInfo info = gson.fromJson(msg.param, LiveSilenceAndAdminMsgInfo.class);
			// Type 1 is a silence notice shown for whoever was silenced. Any other type is an
			// admin change, handled only when it names the logged-in user.
			if (info.getType() == 1) {
				listener.memberSilence(info.getNickName());
			} else if (TextUtils.equals(info.getUserId(), client.getLoginUser())) {
				listener.memberAdmin(info);
			}
			break;
		case 8:
			listener.followHost(sender, msg.nick);
			break;
		}
	}
}
