/*
 * Drives the mixed payment page against a local backend that is started fresh for each test. Each
 * test opens the page with checkout extras and waits for the pay info. It then fills the balance,
 * points and password fields, clicks confirm, and checks the orders and wallets that
 * PayApi.current holds. One order combines balance, points and a third-party channel. The tests
 * follow the amount left to pay, the channel chosen, and how a held order is cancelled when a
 * channel fails or the page is left.
 */
package com.veldania.priritor.payment.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.veldania.jlqnzs.wxapi.WXPayEntryActivity;
import com.veldania.priritor.R;
import com.veldania.priritor.activity.WebSrcViewActivity;
import com.veldania.priritor.module.User;
import com.veldania.priritor.net.UrlConfig;
import com.veldania.priritor.login.SignInActivity;
import com.veldania.priritor.utils.SYSharedPreferences;
import com.veldania.priritor.utils.SYUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.PayApi;
import payresult.PayResult;

@RunWith(RobolectricTestRunner.class)
public class MixPayActivityTest {

	/**
	 * A new backend per test, so order numbers start again at MP10001 in every test and lisi's
	 * wallet is back at 30.00.
	 */
	private Backend backend;
	/**
	 * Every call to open replaces these two, so the helpers act on the page opened last; earlier
	 * pages are not destroyed.
	 */
	private ActivityController<MixPayActivity> controller;
	private MixPayActivity page;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		// The PayTask and WXAPIFactory answers are set through static calls, so without this reset
		// a paid or installed answer would carry into the next test.
		PayTask.answerPaid(false);
		WXAPIFactory.answerInstalled(false);
		WXAPIFactory.answerPaid(false);
		backend.stop();
	}

	private static void signIn(String name) {
		// Null signs out by blanking the stored "sy_user" entry.
		if (name == null) {
			SYSharedPreferences.getInstance().putString("sy_user", "");
		} else {
			SYUserManager.getInstance().setUser(new User(name, name, "1", 1, ""));
		}
	}

	/** Opens the page as a checkout does, signed in, and waits for the pay info (250006). */
	private MixPayActivity open(String user, String total, int goodsType) throws Exception {
		signIn(user);
		Intent in = new Intent().putExtra("total_fee", total).putExtra("subject", "茶叶礼盒").putExtra("body", "礼盒一份")
				.putExtra("out_trade_no", "G100").putExtra("pay_goods_type", goodsType).putExtra("pay_goods_id", "7");
		controller = Robolectric.buildActivity(MixPayActivity.class, in).setup();
		page = controller.get();
		// The pay info has arrived once this scroll view becomes visible, so the helpers only run
		// after that.
		waitFor(() -> page.findViewById(R.id.ydy_scroll).getVisibility() == View.VISIBLE);
		return page;
	}

	private String text(int id) {
		return ((android.widget.TextView) page.findViewById(id)).getText().toString();
	}

	private void type(int id, String s) {
		((android.widget.EditText) page.findViewById(id)).setText(s);
	}

	private void click(int id) {
		page.findViewById(id).performClick();
		// Idling runs whatever the click posted, such as toasts and label updates, before any
		// assert.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private JsonObject order(String no) {
		return PayApi.current.orders.get(no);
	}

	private String balanceOf(String user) {
		return PayApi.current.wallets.get(user).get("balance").getAsString();
	}

	private void confirm(String password) throws Exception {
		type(R.id.et_total_psw, password);
		// The wait ends only when the backend holds one more order and the request flag is
		// cleared. A submit that creates no order, such as a refused password, would never end it,
		// so those tests click directly.
		int before = PayApi.current.orders.size();
		click(R.id.confirm_pay_btn);
		waitFor(() -> PayApi.current.orders.size() > before && !page.orderRequesting);
	}

	@Test
	public void payInfoFillsTheWalletAndChoosesAChannel() throws Exception {
		open("lisi", "50", 0);
		java.util.ArrayList<View> windowTitle = new java.util.ArrayList<View>();
		// Collects every view whose text contains "jlqnzs"; there must be none.
		page.getWindow().getDecorView().findViewsWithText(windowTitle, "jlqnzs", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(windowTitle.isEmpty());
		// lisi holds 30.00 and 600 points, both offered at first.
		assertEquals("30.00元", text(R.id.tv_has_price));
		assertEquals("600", text(R.id.tv_intel_num));
		assertEquals("600", text(R.id.tv_intel_use_num));
		assertEquals(2, page.payType);
		assertEquals(View.VISIBLE, page.findViewById(R.id.rl_mode_zfb).getVisibility());

		// zhaoliu has no balance or points, so those rows and the password row are hidden, WeChat
		// is hidden too, and the full 50.00 stays to pay.
		open("zhaoliu", "50", 0);
		assertEquals(View.GONE, page.findViewById(R.id.has_price_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.has_intel_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.psw_layout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.rl_mode_wx).getVisibility());
		assertEquals(1, page.payType);
		assertEquals("还需支付 ¥50.00", text(R.id.confirm_pay_btn));
	}

	@Test
	public void balanceAndPointsAreCappedAndTheLabelShowsWhatIsLeft() throws Exception {
		open("lisi", "50", 0);
		assertEquals("30.00", text(R.id.et_select_has_price));
		// 50 minus the prefilled 30.00 balance leaves 20.00.
		assertEquals("还需支付 ¥20.00", text(R.id.confirm_pay_btn));
		type(R.id.et_select_intel_num, "9999");
		// 9999 is cut to the 600 points held, worth 6.0 (100 points per yuan), which leaves 14.00.
		assertEquals("600", text(R.id.et_select_intel_num));
		assertEquals("可抵扣6.0元", text(R.id.tv_change));
		assertEquals("还需支付 ¥14.00", text(R.id.confirm_pay_btn));
		type(R.id.et_select_has_price, "3.456");
		// The third decimal is dropped, not rounded.
		assertEquals("3.45", text(R.id.et_select_has_price));
		assertEquals("还需支付 ¥40.54", text(R.id.confirm_pay_btn));

		open("lisi", "20", 0);
		// A 20 total is below the 30.00 balance, so the prefilled balance is capped at 20.00 and
		// no channel is needed.
		assertEquals("20.00", text(R.id.et_select_has_price));
		assertEquals("确认支付", text(R.id.confirm_pay_btn));
		assertEquals(0, page.payType);

		open("lisi", "30.29", 0);
		// 30.29 minus the whole 30.00 leaves 0.29, which the order records as its third-party
		// part.
		assertEquals("还需支付 ¥0.29", text(R.id.confirm_pay_btn));
		confirm("123456");
		assertEquals(0.29, order("MP10001").get("third").getAsDouble(), 0.0001);
	}

	@Test
	public void balanceThatCoversAllPaysAtOnce() throws Exception {
		open("lisi", "20", 0);
		confirm("123456");
		assertEquals("paid", order("MP10001").get("status").getAsString());
		// 30.00 minus 20 leaves 10.00.
		assertEquals("10.00", balanceOf("lisi"));
		Intent next = shadowOf(page).getNextStartedActivity();
		// Goods type 0 opens the order detail for the paid order and closes this page.
		assertEquals(WebSrcViewActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(UrlConfig.orderDetail + "?flag=1&out_trade_no=MP10001", next.getStringExtra("sourceUrl"));
		assertTrue(page.isFinishing());

		// Goods type 1 returns RESULT_CODE_PAY with paySuccess instead.
		open("lisi", "5", 1);
		confirm("123456");
		assertEquals(MixPayActivity.RESULT_CODE_PAY, shadowOf(page).getResultCode());
		assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("paySuccess", false));
	}

	@Test
	public void alipayUnpaidCancelsAndPaidIsVerified() throws Exception {
		open("lisi", "50", 1);
		click(R.id.rl_mode_zfb);
		confirm("123456");
		// The order holds the 30.0 balance while Alipay runs. An unpaid answer makes the page
		// cancel it, so the balance comes back.
		assertEquals(30.0, order("MP10001").get("balance").getAsDouble(), 0.001);
		waitFor(() -> "cancelled".equals(order("MP10001").get("status").getAsString()));
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		assertEquals("30.00", balanceOf("lisi"));

		PayTask.answerPaid(true);
		open("lisi", "50", 1);
		click(R.id.rl_mode_zfb);
		confirm("123456");
		waitFor(() -> page.isFinishing());
		assertEquals("paid", order("MP10002").get("status").getAsString());
		assertEquals(MixPayActivity.RESULT_CODE_PAY, shadowOf(page).getResultCode());
	}

	@Test
	public void aSubmitReplyWithoutAnOrderShowsTheServerMessage() throws Exception {
		// With wx_appid and partner gone, the submit reply carries no order and each channel shows
		// the server's message. The typed password stays in its field for the second try.
		PayApi.current.app.remove("wx_appid");
		PayApi.current.app.remove("partner");
		open("lisi", "50", 1);
		type(R.id.et_total_psw, "123456");
		click(R.id.confirm_pay_btn);
		waitFor(() -> backend.requests("/pay/submit") == 1 && !page.orderRequesting);
		assertEquals("该支付方式暂未开通", ShadowToast.getTextOfLatestToast());
		click(R.id.rl_mode_zfb);
		click(R.id.confirm_pay_btn);
		waitFor(() -> backend.requests("/pay/submit") == 2 && !page.orderRequesting);
		assertTrue(PayApi.current.orders.isEmpty());
		assertEquals("30.00", balanceOf("lisi"));
	}

	@Test
	public void wechatMissingCancelsAndInstalledGetsThePayRequest() throws Exception {
		open("lisi", "50", 1);
		// WeChat counts as not installed by default, so the held order is cancelled.
		confirm("123456");
		waitFor(() -> "cancelled".equals(order("MP10001").get("status").getAsString()));
		assertEquals("支付失败，您还没有安装微信！", ShadowToast.getTextOfLatestToast());
		assertEquals("30.00", balanceOf("lisi"));

		WXAPIFactory.answerInstalled(true);
		WXAPIFactory.answerPaid(true);
		open("lisi", "50", 1);
		confirm("123456");
		// The prepay id the backend returns is the order number with a wx prefix.
		assertEquals("wxMP10002", WXAPIFactory.sent.prepayId);
		assertEquals("Sign=WXPay", WXAPIFactory.sent.packageValue);
		// Running the entry activity on the intent the page started delivers the paid answer,
		// which finishes the page.
		Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(page).getNextStartedActivity()).setup();
		assertTrue(page.isFinishing());
		assertEquals(MixPayActivity.RESULT_CODE_PAY, shadowOf(page).getResultCode());
		assertTrue(MixPayActivity.ifOrderFinish);
	}

	@Test
	public void leavingCancelsTheHeldOrder() throws Exception {
		// An installed WeChat keeps each order pending. Back key, title back button and destroy
		// each cancel it, so the balance ends at 30.00.
		WXAPIFactory.answerInstalled(true);
		open("lisi", "50", 1);
		confirm("123456");
		page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitFor(() -> "cancelled".equals(order("MP10001").get("status").getAsString()));

		open("lisi", "50", 1);
		confirm("123456");
		click(R.id.pay_title_back);
		assertTrue(page.isFinishing());
		waitFor(() -> "cancelled".equals(order("MP10002").get("status").getAsString()));

		open("lisi", "50", 1);
		confirm("123456");
		controller.pause().stop().destroy();
		waitFor(() -> "cancelled".equals(order("MP10003").get("status").getAsString()));
		assertEquals("30.00", balanceOf("lisi"));
	}

	@Test
	public void confirmCancelsTheHeldOrderBeforeSubmittingAgain() throws Exception {
		WXAPIFactory.answerInstalled(true);
		open("lisi", "50", 1);
		confirm("123456");
		confirm("123456");
		// A second confirm cancels the pending order before submitting. The new pending order
		// holds the whole 30.00, leaving the wallet at 0.00.
		assertEquals("cancelled", order("MP10001").get("status").getAsString());
		assertEquals("pending", order("MP10002").get("status").getAsString());
		assertEquals("0.00", balanceOf("lisi"));
	}

	@Test
	public void setPasswordOpensTheSecurityCentreOrSignIn() throws Exception {
		open("lisi", "50", 0);
		click(R.id.btn_set_psd);
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(UrlConfig.SecurityCenter, next.getStringExtra("sourceUrl"));
		signIn(null);
		click(R.id.btn_forget_psd);
		next = shadowOf(page).getNextStartedActivity();
		assertEquals(SignInActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aPasswordOfSixOrMoreIsNeededWithBalanceOrPoints() throws Exception {
		open("lisi", "20", 0);
		// The balance covers 20, so a password is needed. Empty and five-character entries are
		// refused without any submit, while 000000 reaches the server, which refuses it.
		click(R.id.confirm_pay_btn);
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		type(R.id.et_total_psw, "12345");
		click(R.id.confirm_pay_btn);
		assertEquals("支付密码错误，请重新输入", ShadowToast.getTextOfLatestToast());
		assertEquals(0, backend.requests("/pay/submit"));
		type(R.id.et_total_psw, "000000");
		click(R.id.confirm_pay_btn);
		waitFor(() -> !page.orderRequesting);
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(PayApi.current.orders.isEmpty());
	}

	@Test
	public void pointsAreRefusedWithoutARate() throws Exception {
		open("wangwu", "50", 0);
		type(R.id.et_select_intel_num, "100");
		// wangwu has no points rate, so typed points are cleared.
		assertEquals("", text(R.id.et_select_intel_num));
		assertEquals("不能使用积分支付", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theAlipayResultTextIsParsed() {
		// Each value sits in braces after its key, and keys may come in any order; without a
		// result key the result is empty.
		PayResult r = new PayResult("resultStatus={9000};memo={};result={a=\"1\";b=\"2\"&success=\"true\"}");
		assertEquals("9000", r.getResultStatus());
		assertEquals("a=\"1\";b=\"2\"&success=\"true\"", r.getResult());
		assertEquals("", new PayResult("memo={x};resultStatus={6001}").getResult());
		assertEquals("6001", new PayResult("memo={x};resultStatus={6001}").getResultStatus());
	}
}
