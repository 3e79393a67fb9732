/*
 * Owns the live page's member-card dialog and the follow, share and login helpers around it.
 * Setters supply the IM manager, title, foreshow id and sharer's user id after construction. The
 * IM manager must be set before the card's silence or admin button is pressed. Card buttons call
 * ImManager or HttpManager and report results through ChatActions. Admin ids confirmed in this
 * session label the admin button, and the static bind keeps a weak reference to the Activity used
 * for login.
 */
package livepresenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.uil.ZSImageView;
import com.facebook.drawee.uil.g_2;
import com.tencent.imsdk.TIMManager;
import com.veldania.priritor.live.LiveAccount;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.CurLiveInfo;
import com.veldania.priritor.live.model.MemberInfo;
import com.veldania.priritor.live.model.MySelfInfo;
import com.veldania.priritor.live.net.LiveHttpCallback;
import com.veldania.priritor.live.net.LiveResponse;
import com.veldania.priritor.live.net.req.FollowRequest;
import com.veldania.priritor.live.net.req.LiveUserInfoRequest;
import com.veldania.priritor.live.net.resp.LiveUserInfoResp;
import com.veldania.priritor.live.utils.ToastUtil;
import com.veldania.priritor.live.views.LiveDialog;
import com.veldania.priritor.utils.IntentUtil;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import livecallback.ChatActions;

/**
 * 直播页的对话框：成员卡片（关注、禁言、设/取消管理员）、登录提示、分享
 */
public class DialogManager {
	/**
	 * Static and weak: the last bound Activity is shared by all instances and is not kept alive
	 * after it finishes. Once it is gone, showLogin falls back to the constructor context.
	 */
	private static WeakReference<Activity> bound = new WeakReference<Activity>(null);
	private final Context context;
	private final ChatActions actions;
	private RoomManager roomManager;
	private ImManager imManager;
	private String title, foreshowId, userId;
	private LiveDialog memberDialog;
	/**
	 * silenceMember and roleMember name the target of the last silence or admin tap and are read
	 * through the getters. cardMember is whose card is open, and loadUserInfo checks against it.
	 */
	private MemberInfo silenceMember, roleMember, cardMember;
	/**
	 * Filled only by admin toggles in this instance that IM confirmed. It starts empty.
	 */
	private final Set<String> adminIds = new HashSet<String>();

	public DialogManager(Context context, int type, ChatActions actions) {
		this.context = context;
		this.actions = actions;
	}

	public static void bind(Activity activity) {
		bound = new WeakReference<Activity>(activity);
	}

	/** 打开宿主应用的登录页 */
	public static void promptLogin(Context context) {
		// Passes empty strings for tag, from, title and extra.
		IntentUtil.gotoLogin(context, "", "", "", "");
	}

	public void setRoomManager(RoomManager roomManager) {
		this.roomManager = roomManager;
	}

	public void setImManager(ImManager imManager, String title) {
		this.imManager = imManager;
		this.title = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setForeshowId(String foreshowId) {
		this.foreshowId = foreshowId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void showLogin() {
		Activity activity = bound.get();
		// Prefers the bound Activity as the starting context and otherwise uses the context given
		// at construction.
		promptLogin(activity != null ? activity : context);
	}

	public boolean isShowing() {
		return memberDialog != null && memberDialog.isShowing();
	}

	public MemberInfo getSilenceMember() {
		return silenceMember;
	}

	public MemberInfo getRoleMember() {
		return roleMember;
	}

	/** 成员卡片：不是自己时可关注；主播还可禁言、设/取消管理员 */
	public void showMemberDialog(Activity activity, final MemberInfo member) {
		// Only one card at a time: an open card is dismissed before the new one replaces
		// memberDialog.
		if (memberDialog != null && memberDialog.isShowing()) {
			memberDialog.dismiss();
		}
		// Recorded so a late loadUserInfo reply can check that it still belongs to the card on
		// screen.
		cardMember = member;
		memberDialog = new LiveDialog(activity, R.layout.live_member_card);
		memberDialog.setCanceledOnTouchOutside(true);
		((TextView) memberDialog.findViewById(R.id.member_card_name)).setText(member.getNickname());
		((ZSImageView) memberDialog.findViewById(R.id.member_card_head)).a(member.getUserImage(),
				g_2.d(activity, R.drawable.live_default_head));
		// Compared by user id. TextUtils.equals treats two nulls as equal.
		boolean self = TextUtils.equals(member.getUserId(), MySelfInfo.getInstance().getId());
		Button follow = (Button) memberDialog.findViewById(R.id.member_card_follow);
		follow.setVisibility(self ? View.GONE : View.VISIBLE);
		follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Login is checked on tap, not when the card is built, so logging in while the
				// card is open takes effect.
				if (!LiveAccount.isUserLogin()) {
					showLogin();
					return;
				}
				followHost(member.getUserId());
				// Disabled at once so a second tap sends no second request. The reply itself does
				// not change this button.
				v.setEnabled(false);
				// The page is told through doFollowHost only when the followed member is the
				// current host.
				if (TextUtils.equals(member.getUserId(), CurLiveInfo.getHostID())) {
					actions.doFollowHost();
				}
			}
		});
		// Silence and admin show only when the host looks at someone else's card.
		int manage = LiveAccount.isHost() && !self ? View.VISIBLE : View.GONE;
		View silence = memberDialog.findViewById(R.id.member_card_silence);
		silence.setVisibility(manage);
		silence.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set before the IM call, so getSilenceMember already names the target when
				// setSilence runs.
				silenceMember = member;
				imManager.silence(member.getUserId(), new TIMManager.TIMCallBack() {
					@Override
					public void onError(int code, String desc) {
						actions.setSilence(false);
					}

					@Override
					public void onSuccess() {
						actions.setSilence(true);
					}
				});
				// The card closes right after the request is sent. The result arrives later
				// through actions, not through the dialog.
				memberDialog.dismiss();
			}
		});
		Button admin = (Button) memberDialog.findViewById(R.id.member_card_admin);
		admin.setVisibility(manage);
		// Read once when the card opens, so the label and the request direction stay fixed for
		// this card. Setting sends setAdmin(id, true) with type 1, and cancelling sends false with
		// type 2.
		final boolean isAdmin = adminIds.contains(member.getUserId());
		admin.setText(isAdmin ? R.string.live_cancel_admin : R.string.live_set_admin);
		admin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				roleMember = member;
				final int type = isAdmin ? 2 : 1;
				imManager.setAdmin(member.getUserId(), !isAdmin, new TIMManager.TIMCallBack() {
					@Override
					public void onError(int code, String desc) {
						actions.setAdmin(false, type);
					}

					@Override
					public void onSuccess() {
						// adminIds changes only on success, so after a failed call the next card
						// for this member shows the same label.
						if (isAdmin) {
							adminIds.remove(member.getUserId());
						} else {
							adminIds.add(member.getUserId());
						}
						actions.setAdmin(true, type);
					}
				});
				memberDialog.dismiss();
			}
		});
		memberDialog.show();
	}

	/** 卡片上的关注状态 */
	public void loadUserInfo(final String id) {
		LiveUserInfoRequest req = new LiveUserInfoRequest(10019, new LiveHttpCallback() {
			@Override
			public void onHttpResponse(LiveResponse response) {
				// Replies can arrive after the card was released or another card opened. The id
				// check drops replies not meant for the current card, and only a non-zero isFollow
				// changes the button.
				if (memberDialog != null && cardMember != null && TextUtils.equals(id, cardMember.getUserId())
						&& ((LiveUserInfoResp) response.getData()).getIsFollow() != 0) {
					Button follow = (Button) memberDialog.findViewById(R.id.member_card_follow);
					follow.setText(R.string.live_followed);
					follow.setEnabled(false);
				}
			}

			@Override
			public void onHttpError(LiveResponse response) {
			}
		});
		// Sends the viewer's own id, the viewed member's id and the current live id.
		req.setParams(MySelfInfo.getInstance().getId(), id, CurLiveInfo.getLiveId());
		HttpManager.getInstance().send(context, req);
	}

	/** 分享直播短链接，带上分享人作为邀请人 */
	public void share(Activity activity, String bizType) {
		String url = CurLiveInfo.getShareShortUrl();
		// inviter is added only when both the short URL and the sharer's user id are present.
		// buildUpon keeps any query the URL already has and appends inviter after it.
		if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(userId)) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("inviter", userId).build().toString();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text is the title, a space, then the link. With no title, only the link is sent.
		intent.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + url);
		// bizType and foreshowId travel as extras on the wrapped intent that the chooser hands to
		// the picked app.
		intent.putExtra("bizType", bizType);
		intent.putExtra("foreshowId", foreshowId);
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.live_share)));
	}

	public void followHost(String hostId) {
		// Success is silent. Only failure shows a toast, and it runs on the main thread because
		// HttpManager posts callbacks there.
		FollowRequest req = new FollowRequest(10020, new LiveHttpCallback() {
			@Override
			public void onHttpResponse(LiveResponse response) {
			}

			@Override
			public void onHttpError(LiveResponse response) {
				ToastUtil.showRes(context, R.string.live_follow_failed);
			}
		});
		req.setParams(MySelfInfo.getInstance().getId(), hostId);
		HttpManager.getInstance().send(context, req);
	}

	public void release() {
		// Dismisses any open card and drops the reference. isShowing then turns false, and later
		// loadUserInfo replies are ignored.
		if (memberDialog != null && memberDialog.isShowing()) {
			memberDialog.dismiss();
		}
		memberDialog = null;
	}
}
