/*
 * Page-side callbacks. DialogManager calls doFollowHost, setSilence and setAdmin from the member
 * card and passes the IM outcome as succ.
 */
package livecallback;

/** 直播页面的操作：底部栏、输入框和成员卡片回调 */
public interface ChatActions {
	void doChat();

	void doHeart();

	void doShare();

	void payLive();

	void doLogin();

	void doFollowHost();

	void setSilence(boolean succ);

	/**
	 * As DialogManager passes it, type is 1 when setting admin and 2 when cancelling.
	 */
	void setAdmin(boolean succ, int type);
}
