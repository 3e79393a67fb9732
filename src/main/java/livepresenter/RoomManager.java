/*
 * Reports room entry and exit to the view without any network step. Each call posts the view
 * callback to the main thread. The entered and released flags stop repeated calls and any callback
 * after release, whose removeCallbacksAndMessages drops pending posts.
 */
package livepresenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.veldania.priritor.live.model.CurLiveInfo;
import com.veldania.priritor.live.net.LiveRoomView;

/**
 * 直播房间：音视频房间不在本工程，进房即成功，然后通知页面加入 IM 群
 */
public class RoomManager {
	private final LiveRoomView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean entered, released;

	public RoomManager(Activity activity, LiveRoomView view) {
		this.view = view;
	}

	public void enterRoom() {
		if (released || entered) {
			return;
		}
		entered = true;
		final int room = CurLiveInfo.getRoomNum();
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Checked again when the post runs, so a release between posting and running
				// suppresses both callbacks.
				if (!released) {
					view.enterRoomComplete(room, true);
					view.enterIMRoomComplete(room, true);
				}
			}
		});
	}

	public void quitRoom() {
		if (!entered) {
			return;
		}
		entered = false;
		final int room = CurLiveInfo.getRoomNum();
		handler.post(new Runnable() {
			@Override
			public void run() {
				view.quiteRoomComplete(room, true);
			}
		});
	}

	public void release() {
		released = true;
		handler.removeCallbacksAndMessages(null);
	}
}
