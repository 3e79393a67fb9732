/*
 * Reads UserManager's user. userType must be "1" and the name non-empty, so a user of any other
 * type counts as logged out.
 */
package login;

import com.veldania.priritor.module.User;
import com.veldania.priritor.utils.UserManager;

public class LoginUtil {

	/** 已登录：有当前用户，userType 为 "1" 且昵称不为空 */
	public static boolean isLoggedIn() {
		User user = UserManager.getInstance().getUser();
		return user != null && "1".equals(user.userType()) && user.name() != null && user.name().length() > 0;
	}
}
