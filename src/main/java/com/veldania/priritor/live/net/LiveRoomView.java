/*
 * Contract for the live-room screen. It extends LiveHttpCallback, so one object gets both request
 * results and room events: IM login, entering and leaving rooms, members joining and leaving,
 * video, recording, stream stop and high packet loss.
 */
package com.veldania.priritor.live.net;

import java.util.List;

/** 直播间页面：接口结果、IM 登录、进出房间 */
public interface LiveRoomView extends LiveHttpCallback {
	void loginSucc();

	void loginFail();

	void enterRoomComplete(int id, boolean succ);

	void quiteRoomComplete(int id, boolean succ);

	void enterIMRoomComplete(int id, boolean succ);

	void memberQuiteLive(String[] ids);

	void memberJoinLive(String[] userIds);

	void alreadyInLive(String[] roomId);

	void enterRoomFiled(int delayTime);

	void leaveRoom(boolean sendRequest);

	void forceEnd(boolean local);

	void showVideoView(boolean playing, String userId);

	void refreshUI(String userId);

	void startRecordCallback(boolean isSucc);

	void stopRecordCallback(boolean isSucc, List<String> files);

	void stopStreamSucc();

	void lossRateHigh(int lossRate);
}
