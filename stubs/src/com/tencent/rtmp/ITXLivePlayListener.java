package com.tencent.rtmp;

import android.os.Bundle;

/** Stand-in for the Tencent RTMP SDK's player event listener. */
public interface ITXLivePlayListener {
	void onPlayEvent(int event, Bundle param);
}
