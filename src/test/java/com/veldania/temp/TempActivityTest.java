/*
 * Tests TempActivity, whose sign-up and check buttons each open ScaningActivity for a result and
 * send the scanned uid to a Backend, showing the reply in the msg view. The scan helper runs that
 * round trip and waits for a new request and the expected text. The tests cover signing in, a
 * check that receives a prize on its own, the loading card with the back key, and switching
 * between the main and test hosts.
 */
package com.veldania.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitUntil;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.veldania.jlqnzs.R;
import com.veldania.priritor.activity.ScaningActivity;
import com.veldania.priritor.scanner.CodeScanner;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class TempActivityTest {

	private Backend backend;
	private TempActivity screen;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
		// 没有别的页面打开它：从桌面入口启动
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)
				.stream().anyMatch(ri -> ri.activityInfo.name.equals(TempActivity.class.getName())));
		screen = Robolectric.buildActivity(TempActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** 点按钮，扫码页从扫码器得到 uid 并返回，然后等到 msg 显示 expected */
	private void scan(int button, String uid, String expected) throws Exception {
		// Counting requests first lets the wait below demand a new request, not one left from an
		// earlier scan.
		int before = backend.requests.size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // 不是连击
		screen.findViewById(button).performClick();
		// The click must have started ScaningActivity for a result, and the scanner is built from
		// that same intent.
		ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ScaningActivity.class.getName(), started.intent.getComponent().getClassName());
		ActivityController<ScaningActivity> scanner = Robolectric.buildActivity(ScaningActivity.class,
				started.intent).setup();
		// The uid goes to the running scanner, which must finish with it as its result.
		CodeScanner.show(uid);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanner.get().isFinishing());
		scanner.pause();
		// Delivers the scanner's result code and intent to the screen as the answer to its
		// request.
		shadowOf(screen).receiveResult(started.intent, shadowOf(scanner.get()).getResultCode(),
				shadowOf(scanner.get()).getResultIntent());
		TextView msg = (TextView) screen.findViewById(R.id.msg);
		// Waits up to 10 seconds for both conditions to hold together.
		waitUntil(() -> backend.requests.size() > before && expected.equals(msg.getText().toString()), 10000);
		assertEquals(expected, msg.getText().toString());
	}

	private String lastPath() {
		return backend.requests.get(backend.requests.size() - 1).path;
	}

	@Test
	public void signUpThenCheckReceivesThePrize() throws Exception {
		View card = screen.findViewById(R.id.load_root_card);
		assertEquals(View.GONE, card.getVisibility()); // 没有加载时不盖住 msg
		scan(R.id.sign_up, "u1", "签到成功");
		// A successful sign-up also shows a toast with the same text, and the loading card is
		// hidden again afterwards.
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, card.getVisibility());

		// 查询：中奖后自动领奖
		scan(R.id.check_sign, "u1", "领奖成功：保温杯");
		assertEquals("/lottery/receivePrize", lastPath());
		// The prize request sends id p101; every request so far went to api.example over HTTPS,
		// with exactly one receivePrize request.
		assertEquals("p101", backend.requests.get(backend.requests.size() - 1).param("id"));
		assertEquals("api.example", backend.requests.get(0).host);
		assertTrue(backend.requests.stream().allMatch(r -> r.secure)); // 用户 id 和领奖只走 HTTPS
		assertEquals(1, backend.requests("/lottery/receivePrize")); // 领奖的回应不再引出领奖

		// 加载中按返回键只收起加载卡片
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// This time the result is fed straight back with uid u9 and no reply is awaited, so the
		// card is still showing when the back key arrives.
		screen.findViewById(R.id.sign_up).performClick();
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().putExtra("uid", "u9"));
		assertEquals(View.VISIBLE, card.getVisibility());
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, card.getVisibility());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void noPrizeWithoutSignInAndAPrizeIsReceivedOnce() throws Exception {
		// Checking before signing in makes only a userPrize request and shows the no-sign-in
		// message.
		scan(R.id.check_sign, "u2", "还没有签到，不能抽奖");
		assertEquals("/lottery/userPrize", lastPath());

		scan(R.id.sign_up, "u2", "签到成功");
		scan(R.id.check_sign, "u2", "领奖成功：保温杯");
		int requests = backend.requests.size();
		scan(R.id.check_sign, "u2", "奖品已领取");
		// Once the prize is received, a later check makes a single userPrize request and reports
		// it as taken; no second receivePrize follows.
		assertEquals(requests + 1, backend.requests.size());
		assertEquals("/lottery/userPrize", lastPath());
	}

	@Test
	public void theHostSwitchAsksTheTestServer() throws Exception {
		TextView state = (TextView) screen.findViewById(R.id.state);
		// Tapping the state label switches to the test host, shown as 测试, so the next requests go
		// to api-test.example.
		state.performClick();
		assertEquals("测试", state.getText().toString());
		scan(R.id.sign_up, "u3", "签到成功");
		assertEquals("api-test.example", backend.requests.get(0).host);

		// Tapping again returns to the main host, where the sign-up made on the test host is not
		// known.
		state.performClick();
		assertEquals("正式", state.getText().toString());
		// 正式服务器上 u3 还没有签到
		scan(R.id.check_sign, "u3", "还没有签到，不能抽奖");
		assertEquals("api.example", backend.requests.get(1).host);
	}
}
