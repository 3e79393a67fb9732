/*
 * Logs into IM as the host app's user, or under a fresh guest id when no one is logged in, and
 * reports the result to the view.
 */
package livepresenter;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.imsdk.TIMManager;
import com.veldania.priritor.live.net.LiveRoomView;

import java.util.UUID;

/**
 * IM 登录：已登录的用户用自己的 id，游客用一个临时 id；结果回调 loginSucc / loginFail
 */
public class LoginPresenter {
	private final LiveRoomView view;
	private boolean logging;

	public LoginPresenter(Context context, LiveRoomView view) {
		this.view = view;
	}

	public void login(boolean force) {
		// The logging flag blocks a second login while one is pending. force skips that check, and
		// reset clears the flag.
		if (logging && !force) {
			return;
		}
		logging = true;
		String id = UserInfoProvider.getUserId();
		if (TextUtils.isEmpty(id)) {
			// Each guest login makes a new id: "guest_" plus the first 8 characters of a random
			// UUID, 14 characters in all.
			id = "guest_" + UUID.randomUUID().toString().substring(0, 8);
		}
		TIMManager.getInstance().login(id, new TIMManager.TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				logging = false;
				view.loginFail();
			}

			@Override
			public void onSuccess() {
				logging = false;
				view.loginSucc();
			}
		});
	}

	public void reset() {
		logging = false;
	}
}
