/*
 * Reads the host app's logged-in user for the live module and opens the host's recharge screen.
 * Each getter returns null when LoginUtil reports no login, even if SYUserManager still holds a
 * user.
 */
package livepresenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.veldania.priritor.live.R;
import com.veldania.priritor.live.utils.ToastUtil;
import com.veldania.priritor.module.User;
import com.veldania.priritor.utils.SYUserManager;

import login.LoginUtil;

/**
 * 宿主应用登录用户在直播里的入口；充值页是宿主应用的钱包（不在本工程），
 * 以 RESULT_OK 和 float 附加值 "sybCount"（充值后的钻石余额）返回
 */
public class UserInfoProvider {
	public static final String ACTION_RECHARGE = "com.veldania.priritor.action.RECHARGE";

	/** 宿主应用的登录用户（SYUserManager），未登录时为 null */
	private static User user() {
		return LoginUtil.isLoggedIn() ? SYUserManager.getInstance().getUser() : null;
	}

	public static String getUserId() {
		User user = user();
		// The user id is turned into a string with String.valueOf; LoginPresenter uses it as the
		// IM id.
		return user == null ? null : String.valueOf(user.userId());
	}

	public static String getNickname() {
		User user = user();
		return user == null ? null : user.name();
	}

	public static String getAvatar() {
		User user = user();
		return user == null ? null : user.image();
	}

	public static void gotoRecharge(Activity activity, int requestCode) {
		try {
			// The intent names only an action. If no installed activity handles it, the user sees
			// a toast and no result comes back.
			activity.startActivityForResult(new Intent(ACTION_RECHARGE), requestCode);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showRes(activity, R.string.live_recharge_missing);
		}
	}
}
