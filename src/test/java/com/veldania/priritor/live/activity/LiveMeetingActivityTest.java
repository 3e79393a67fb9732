package com.veldania.priritor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.CurLiveInfo;
import com.veldania.priritor.live.model.MySelfInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import backend.Backend;
import livepresenter.UserInfoProvider;

@RunWith(RobolectricTestRunner.class)
public class LiveMeetingActivityTest {
	private Backend backend;
	private ActivityController<LiveMeetingActivity> controller;
	private LiveMeetingActivity activity;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		backend.stop();
		TIMManager.getInstance().logout();
		UserInfoProvider.logout();
		MySelfInfo.getInstance().setId(null);
		MySelfInfo.getInstance().setRole(0);
	}

	private void open(String foreshowId, String user) {
		if (user != null) {
			UserInfoProvider.setUser(user, "nick-" + user, "");
		}
		Application app = RuntimeEnvironment.getApplication();
		LiveMeetingActivity.invoke(app, foreshowId, "");
		Intent intent = shadowOf(app).getNextStartedActivity();
		controller = Robolectric.buildActivity(LiveMeetingActivity.class, intent).setup();
		activity = controller.get();
		waitFor(() -> CurLiveInfo.getRoomNum() != 0 && text(R.id.heart_counts).startsWith("2"));
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	@Test
	public void openingShowsTheHostHeaderAndPlaysTheLive() {
		open("f1", "u100");
		assertEquals("茶艺师阿青", text(R.id.broadcasting_time));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_living_label).getVisibility());
	}
}
