/*
 * Callback set the live page implements to receive IM traffic from the live group. Most methods
 * take the sender's id and a display name as strings. Structured commands arrive as the model
 * objects named in the signatures.
 */
package livelistener;

import com.veldania.priritor.live.model.GiftWithUerInfo;
import com.veldania.priritor.live.model.LiveMeetMsgInfo;
import com.veldania.priritor.live.model.LiveSilenceAndAdminMsgInfo;
import com.veldania.priritor.live.model.RewordVeldaNiaBi;
import com.veldania.priritor.live.model.SynchronizeInfo;

/** 直播群里的 IM 消息和命令 */
public interface ImEventListener {
	void refreshText(String fromId, String text, String senderName);

	/**
	 * Same sender id and text as refreshText, plus a type int and a nickName in place of
	 * senderName.
	 */
	void refreshInfoText(String fromId, String text, String nickName, int type);

	void refreshMeetMsgInfoText(String fromId, String senderName, String headIcon,
			LiveMeetMsgInfo info, int type);

	void refreshThumbUp(String fromId, String nickName, boolean isUp);

	void memberJoin(String id, String name, String headImage);

	/**
	 * A join carries an id, name and head image, while a quit carries only an identifier and nick
	 * name.
	 */
	void memberQuit(String identifier, String nickName);

	void memberSilence(String nickName);

	void memberAdmin(LiveSilenceAndAdminMsgInfo info);

	void synchronizeInfo(SynchronizeInfo info);

	void onStateChange(int state, String content);

	void followHost(String id, String nickname);

	void rewordVeldaNiaBi(RewordVeldaNiaBi bean);

	void receiveGift(boolean fromPhone, GiftWithUerInfo giftInfo);

	void hostLeave(String id, String nickname);

	void hostBack(String id, String nickname);

	void readyToQuit();
}
