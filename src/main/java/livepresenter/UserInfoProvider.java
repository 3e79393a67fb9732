package livepresenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.veldania.priritor.live.R;
import com.veldania.priritor.live.utils.ToastUtil;

/**
 * 宿主应用登录用户在直播里的入口；充值页是宿主应用的钱包（不在本工程），
 * 以 RESULT_OK 和 float 附加值 "sybCount"（充值后的钻石余额）返回
 */
public class UserInfoProvider {
	public static final String ACTION_RECHARGE = "com.veldania.priritor.action.RECHARGE";
	private static String userId, nickname, avatar;

	/** 宿主应用登录后交给直播 */
	public static void setUser(String id, String name, String image) {
		userId = id;
		nickname = name;
		avatar = image;
	}

	public static void logout() {
		setUser(null, null, null);
	}

	public static String getUserId() {
		return userId;
	}

	public static String getNickname() {
		return nickname;
	}

	public static String getAvatar() {
		return avatar;
	}

	public static void gotoRecharge(Activity activity, int requestCode) {
		try {
			activity.startActivityForResult(new Intent(ACTION_RECHARGE), requestCode);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showRes(activity, R.string.live_recharge_missing);
		}
	}
}
