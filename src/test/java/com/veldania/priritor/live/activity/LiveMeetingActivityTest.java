/*
 * Exercises LiveMeetingActivity through its static invoke entry: the intent it starts is rebuilt
 * into an activity, and the test waits for a room number. The screen is then driven with clicks,
 * IM group messages and main-looper time. A second TIMManager joined to the room's group acts as
 * another member: say sends ImMsg JSON with a command, param, role and state, and whatever the
 * screen sends lands in inbox for received to find. tearDown destroys the activity, logs both IM
 * clients out and resets MySelfInfo, a singleton shared across tests.
 */
package com.veldania.priritor.live.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Waits.waitFor;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.imsdk.TIMManager;
import com.veldania.priritor.live.R;
import com.veldania.priritor.live.model.CurLiveInfo;
import com.veldania.priritor.live.model.MySelfInfo;
import com.veldania.priritor.live.utils.PrefsUtil;
import com.veldania.priritor.login.SignInActivity;
import com.veldania.priritor.module.User;
import com.veldania.priritor.utils.SYUserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.Backend;
import livepresenter.ImManager;
import livepresenter.UserInfoProvider;

/** The live meeting screen, opened as its callers open it, against the backend and IM stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class LiveMeetingActivityTest {
	private final Gson gson = new Gson();
	/**
	 * Messages the second member decodes from the group; it stays empty until join is called.
	 */
	private final List<ImManager.ImMsg> inbox = new ArrayList<ImManager.ImMsg>();
	private Backend backend;
	private ActivityController<LiveMeetingActivity> controller;
	private LiveMeetingActivity activity;
	/**
	 * Second IM client, null until join and logged out in tearDown.
	 */
	private TIMManager other;

	@Before
	public void setUp() throws Exception {
		backend = Backend.start();
	}

	@After
	public void tearDown() {
		// Skips the lifecycle calls when a test has already destroyed the activity itself before
		// reopening.
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
		backend.stop();
		if (other != null) {
			other.logout();
		}
		TIMManager.getInstance().logout();
		// MySelfInfo is a singleton, so its id and role are reset for the next test.
		MySelfInfo.getInstance().setId(null);
		MySelfInfo.getInstance().setRole(0);
	}

	private void open(String foreshowId, String user) {
		// A null user opens the screen as a guest.
		if (user != null) {
			SYUserManager.getInstance().setUser(new User("nick-" + user, user, "1", Long.parseLong(user), ""));
		}
		Application app = RuntimeEnvironment.getApplication();
		// invoke only starts an intent on the application; that intent is picked up and the
		// activity is built from it, as a real launch would be.
		LiveMeetingActivity.invoke(app, foreshowId, "", "");
		controller = Robolectric.buildActivity(LiveMeetingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		activity = controller.get();
		// A non-zero room number shows that the live record reply has been applied.
		waitFor(() -> CurLiveInfo.getRoomNum() != 0);
		// entering the room is posted 10 ms later; then the other replies land
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		settle();
	}

	/** Lets the replies of requests already sent arrive. */
	private static void settle() {
		// Repeats an always-true waitFor for 400 ms of real time, giving replies handled on other
		// threads time to arrive.
		long end = System.currentTimeMillis() + 400;
		while (System.currentTimeMillis() < end) {
			waitFor(() -> true);
		}
	}

	/** Another IM member in the room's group; what it receives goes to inbox. */
	private void join(String id) {
		// A separate TIMManager logs in with its own id, so its messages come from a member other
		// than the screen's user.
		other = new TIMManager();
		other.login(id, null);
		other.applyJoinGroup(String.valueOf(CurLiveInfo.getRoomNum()), null);
		// Each group message this member receives is parsed back into an ImMsg.
		other.setMessageListener((g, sender, msgId, text) -> inbox.add(gson.fromJson(text, ImManager.ImMsg.class)));
	}

	private void say(int cmd, String param, int role, int state) {
		ImManager.ImMsg msg = new ImManager.ImMsg();
		msg.cmd = cmd;
		msg.param = param;
		msg.nick = "阿五";
		msg.role = role;
		msg.state = state;
		// The group id is the room number as a string.
		other.sendGroupMessage(String.valueOf(CurLiveInfo.getRoomNum()), gson.toJson(msg), null);
		waitFor(() -> true);
	}

	private boolean received(int cmd) {
		// Lets pending deliveries run before inbox is scanned.
		waitFor(() -> true);
		for (ImManager.ImMsg m : inbox) {
			if (m.cmd == cmd) {
				return true;
			}
		}
		return false;
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int visibility(int id) {
		return view(id).getVisibility();
	}

	private ListView chat() {
		return (ListView) view(R.id.live_chat_list);
	}

	private String chatLine(int position) {
		return ((com.veldania.priritor.live.model.ChatMeetEntity) chat().getAdapter().getItem(position)).getContext();
	}

	private long requests(String name) {
		// All API paths share the /payliveapp/api/ prefix, so callers pass only the method name.
		return backend.requests("/payliveapp/api/" + name);
	}

	private static Dialog dialog() {
		waitFor(() -> true);
		// Returns the newest dialog shown, so callers must act on it before another one opens.
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		waitFor(() -> true);
	}

	@Test
	public void openingFillsTheHostHeaderViewersAndChatAndPlaysTheLive() {
		open("f1", "100");
		assertEquals("茶艺师阿青", text(R.id.broadcasting_time));
		// 25 viewers and user 100, counted by the server, then user 100 counts itself once more
		assertEquals("27人", text(R.id.heart_counts));
		RecyclerView strip = (RecyclerView) view(R.id.id_recyclerview_horizontal);
		// The viewer strip first fills with a page of 20.
		waitFor(() -> strip.getAdapter().getItemCount() == 20);
		// scrolling right to the end asks for the next page after the last viewer
		strip.scrollBy(5000, 0);
		waitFor(() -> strip.getAdapter().getItemCount() == 6);
		// The reduce keeps the last getViewers request, whose maxId must be u319, the last viewer
		// of the first page.
		assertEquals("u319", backend.requests.stream().filter(r -> r.path.endsWith("getViewers"))
				.reduce((a, b) -> b).get().param("maxId"));
		assertEquals(View.VISIBLE, visibility(R.id.tv_living_label));
		assertEquals(View.GONE, visibility(R.id.error_holder_image));
		assertEquals(View.VISIBLE, visibility(R.id.btn_follow_host));
		// 20 newest comments, oldest first, then the system notice and (a second later) the brief
		waitFor(() -> chat().getAdapter().getCount() == 22);
		// 评论6 first and the brief at index 21: with the five older comments pulled in a later
		// test, the history holds 25, of which the newest 20 are shown.
		assertEquals("评论6", chatLine(0));
		assertEquals("今天讲乌龙茶的冲泡。", chatLine(21));
	}

	@Test
	public void aRoomWithoutARecordStillShowsItsHost() {
		// Opened as a guest, this waits for the columns request rather than a room number, since
		// f4 has no live record.
		Application app = RuntimeEnvironment.getApplication();
		LiveMeetingActivity.invoke(app, "f4", "", "");
		controller = Robolectric.buildActivity(LiveMeetingActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		activity = controller.get();
		waitFor(() -> requests("getColumns") == 1);
		assertEquals("茶艺师阿青", text(R.id.broadcasting_time));
		// Without a record the screen stays open instead of finishing.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void forecastCountsDownFromTheServerTimeAndThenGoesLive() {
		open("f3", "100");
		assertEquals(View.VISIBLE, visibility(R.id.play_status_counting));
		assertEquals("01:00:00", text(R.id.forecast_countdown));
		// 10 s left when the reply came 3 s ago: 7 s are shown, and the end switches to live
		PrefsUtil.putLong(activity, "SP_SERVER_TIME", System.currentTimeMillis() - 3000);
		activity.changeToWait(10000);
		assertEquals("00:00:07", text(R.id.forecast_countdown));
		// Seven seconds of main-looper time reach the end of the countdown, and the screen
		// switches to the live label and video.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(View.VISIBLE, visibility(R.id.tv_living_label));
		assertEquals(View.VISIBLE, visibility(R.id.video_view));
		// under one second left there is no countdown at all
		activity.changeToPause("稍候");
		PrefsUtil.putLong(activity, "SP_SERVER_TIME", System.currentTimeMillis());
		activity.changeToWait(500);
		assertEquals(View.VISIBLE, visibility(R.id.video_view));
	}

	@Test
	public void liveStateCommandsPauseAndReplay() {
		open("f1", "100");
		join("1");
		// Command 4 with role 4 and state 3 pauses with the param as the reason; state 4 switches
		// to replay, showing the seek bar and hiding the live label.
		say(4, "主播去倒茶了", 4, 3);
		assertEquals(View.VISIBLE, ((View) view(R.id.tv_pause_reason).getParent()).getVisibility());
		assertEquals("主播去倒茶了", text(R.id.tv_pause_reason));
		assertEquals(View.GONE, visibility(R.id.video_view));
		say(4, "", 4, 4);
		assertEquals(View.VISIBLE, visibility(R.id.seekbar));
		assertEquals(View.GONE, visibility(R.id.tv_living_label));
	}

	@Test
	public void unpaidViewerWatchesTheTrialThenGetsThePayPrompt() {
		open("f2", "100");
		// For user 100, f2 is a paid live that has not been bought, so a 30-second trial counts
		// down.
		assertEquals("试看剩余:00:30", text(R.id.tryseetime));
		watch(30);
		assertEquals(View.GONE, visibility(R.id.tryseetime));
		assertEquals(View.VISIBLE, visibility(R.id.paylive_btn_controller));
		assertTrue(dialog().isShowing());
		assertEquals("名家品茶会", ((TextView) dialog().findViewById(R.id.dialog_message_info)).getText().toString());
	}

	/** Runs the screen's clock on by the given seconds, one at a time. */
	private static void watch(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// Advancing one second per step lets tasks repeated every second fire once per step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	/** Buys the ticket from the price dialog with a balance that covers it. */
	private void buy() {
		view(R.id.paylive_buy).performClick();
		// Clicking buy asks for the balance; the dialog is confirmed only after at least two
		// balance requests and a settle.
		waitFor(() -> requests("getSybCount") >= 2);
		settle();
		click(dialog(), R.id.dialog_confirm);
		// A successful purchase hides both the trial timer and the buy button.
		waitFor(() -> visibility(R.id.tryseetime) == View.GONE && visibility(R.id.paylive_buy) == View.GONE);
	}

	@Test
	public void buyingWithEnoughDiamondsUnlocksTheLive() {
		// User 200 has enough balance, while user 100 does not, as
		// shortBalanceOffersTheRechargeAndBuysNothing shows.
		open("f2", "200");
		buy();
		assertEquals(1, requests("buyTicket"));
		assertEquals(View.GONE, visibility(R.id.paylive_btn_controller));
		// The dialog still showing right after purchase closes within three seconds.
		assertTrue(dialog().isShowing());
		watch(3);
		assertFalse(dialog().isShowing());
		// the trial's end does not cut the bought ticket off
		watch(30);
		assertEquals(View.GONE, visibility(R.id.paylive_btn_controller));
	}

	@Test
	public void aTicketBoughtAfterTheTrialPlaysFromTheStartButton() {
		open("f2", "200");
		watch(30);
		buy();
		// After the trial has ended, the start button begins playback and the error placeholder
		// stays hidden.
		view(R.id.btn_act_live_metting_start_play).performClick();
		waitFor(() -> true);
		assertEquals(View.GONE, visibility(R.id.error_holder_image));
	}

	@Test
	public void aReloadOfTheSameLiveKeepsTheTrialTimeUsed() {
		open("f2", "100");
		join("1");
		watch(10);
		// Command 4 with state 2 reloads the same live: 10 seconds used leave 20 of the 30.
		say(4, "", 4, 2);
		settle();
		assertEquals("试看剩余:00:20", text(R.id.tryseetime));
	}

	@Test
	public void shortBalanceOffersTheRechargeAndBuysNothing() {
		open("f2", "100");
		view(R.id.paylive_buy).performClick();
		waitFor(() -> requests("getSybCount") >= 2);
		settle();
		click(dialog(), R.id.dialog_confirm);
		// With too little balance, confirming opens a second dialog; confirming that one starts
		// the recharge action for result, and no ticket is bought.
		assertEquals("余额不足", ((TextView) dialog().findViewById(R.id.live_dialog_title)).getText().toString());
		click(dialog(), R.id.dialog_confirm);
		assertEquals(0, requests("buyTicket"));
		Intent recharge = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(UserInfoProvider.ACTION_RECHARGE, recharge.getAction());
		// back from the recharge the price dialog reopens
		shadowOf(activity).receiveResult(recharge, Activity.RESULT_OK, new Intent().putExtra("sybCount", 500f));
		assertTrue(dialog().findViewById(R.id.pay_dialog_message_info_two) != null && dialog().isShowing());
		assertEquals(View.VISIBLE, visibility(R.id.paylive_buy));
	}

	@Test
	public void inviteRankingOpensThePageForTheEnvironment() {
		open("f2", "200");
		view(R.id.paylive_make_invite).performClick();
		// The ranking page is a WebView, the first child of the dialog's content.
		WebView page = (WebView) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
		// The URL is built from the foreshowId, the live id L2 and the user id, followed by a time
		// value that startsWith leaves unchecked.
		assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(
				"http://m.live.example/payliveapp/H5Invitation_Ranking?foreshowId=f2&liveId=L2&userid=200&time="));
	}

	@Test
	public void fullscreenToggleAndBackReturnsToPortrait() {
		open("f1", "100");
		// Rotate requests landscape, hides the host header and shows the IM message area; the
		// comment button hides that area again.
		view(R.id.btn_act_live_metting_rotate).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(View.GONE, visibility(R.id.controll_head_host_bg));
		assertEquals(View.VISIBLE, visibility(R.id.im_msg_root_view));
		view(R.id.meeting_commit_iv).performClick();
		assertEquals(View.GONE, visibility(R.id.im_msg_root_view));
		// In landscape, back returns to portrait instead of closing the screen.
		activity.onBackPressed();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		assertEquals(View.VISIBLE, visibility(R.id.controll_head_host_bg));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void historyPullPrependsOlderPagesUntilAShortPage() {
		open("f1", "100");
		// pulled before the 3 s poll, which asks with the last IM message id and ends the history
		waitFor(() -> chat().getAdapter().getCount() >= 21);
		// Scrolling to the top makes the drag count as a pull past the first item.
		chat().setSelection(0);
		waitFor(() -> true);
		pull(chat());
		// Five older comments are prepended: 22 + 5 = 27, with 评论1 at the top and 评论6 now at index
		// 5.
		waitFor(() -> chat().getAdapter().getCount() == 27);
		assertEquals("评论1", chatLine(0));
		assertEquals("评论6", chatLine(5));
		// The short page ended the history, so a second pull sends no request.
		long asked = requests("getComments");
		pull(chat());
		assertEquals(asked, requests("getComments"));
	}

	@Test
	public void aPullBeforeAnyMessageLeavesTheFirstPageToTheRoom() {
		Application app = RuntimeEnvironment.getApplication();
		LiveMeetingActivity.invoke(app, "f1", "", "");
		controller = Robolectric.buildActivity(LiveMeetingActivity.class,
				shadowOf(app).getNextStartedActivity()).create(); // no reply has come yet
		activity = controller.get();
		pull((ListView) view(R.id.im_msg_listview));
		// The rest of the lifecycle runs after the pull; the chat still reaches 22 lines, so the
		// early pull did not take the first page.
		controller.start().postCreate(null).resume().visible();
		waitFor(() -> chat().getAdapter().getCount() == 22);
	}

	private void pull(ListView list) {
		// A down at y 10, a move to y 400 and an up there form a 390-pixel downward drag, which
		// the list treats as a pull to refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 10, 400, 0));
		waitFor(() -> true);
	}

	@Test
	public void chatMessagesAreBatchedOncePerSecondAndTheHostFilterKeepsHosts() throws Exception {
		open("f1", "100");
		join("u500");
		waitFor(() -> chat().getAdapter().getCount() == 22);
		// Waits past one second so the next message falls into a new batch.
		Thread.sleep(1500);
		say(0, "第一句", 3, 0);
		// The first message appears at once; the next two wait for the following flush and then
		// bring the count to 25.
		assertEquals(23, chat().getAdapter().getCount());
		say(0, "第二句", 3, 0);
		say(0, "主播好", 4, 0);
		assertEquals(23, chat().getAdapter().getCount());
		waitFor(() -> chat().getAdapter().getCount() == 25);
		view(R.id.live_chat_host_only).performClick();
		// hosts among the newest 20 (4), the notice, the brief and the host line
		assertEquals(7, chat().getAdapter().getCount());
		// The host line received last comes at the end, index 6.
		assertEquals("主播好", chatLine(6));
	}

	@Test
	public void signedInViewerChatsThroughTheInputAndGuestsAreAskedToSignIn() {
		// As a guest, the input button goes to sign-in; reopened as user 100, the IM login is that
		// user and the sent text reaches the other member as command 0.
		open("f1", null);
		view(R.id.btn_input_message).performClick();
		assertEquals(SignInActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
		open("f1", "100");
		assertEquals("100", TIMManager.getInstance().getLoginUser());
		join("u500");
		view(R.id.btn_input_message).performClick();
		Dialog input = dialog();
		((TextView) input.findViewById(R.id.live_chat_input_text)).setText("你好");
		click(input, R.id.live_chat_input_send);
		assertTrue(received(0));
		assertEquals("你好", inbox.get(inbox.size() - 1).param);
	}

	@Test
	public void heartsAreShownAndThrottledOnIm() {
		open("f1", "100");
		join("u500");
		// Two taps show ♥ 2 locally, but only one command 3 goes out on IM; a heart from another
		// member raises the count to 3.
		view(R.id.paylive_heart).performClick();
		view(R.id.paylive_heart).performClick();
		assertEquals("♥ 2", text(R.id.paylive_heart));
		waitFor(() -> true);
		assertEquals(1, inbox.stream().filter(m -> m.cmd == 3).count());
		say(3, "", 3, 0);
		assertEquals("♥ 3", text(R.id.paylive_heart));
	}

	@Test
	public void imJoinQuitAndSyncKeepTheMemberCount() {
		open("f1", "100");
		join("u500");
		// Command 1 counts a join (27 to 28), the same member joining again leaves 28, command 2
		// brings it back to 27, and command 5 sets it from watchCount.
		say(1, "", 3, 0);
		assertEquals("28人", text(R.id.heart_counts));
		say(1, "", 3, 0);
		assertEquals("28人", text(R.id.heart_counts));
		say(2, "", 3, 0);
		assertEquals("27人", text(R.id.heart_counts));
		say(5, "{\"watchCount\":100,\"timeSpan\":0}", 3, 0);
		assertEquals("100人", text(R.id.heart_counts));
	}

	@Test
	public void followingTheHostFromTheHeaderAndTheMemberCard() {
		open("f1", "100");
		join("u500");
		// The head icon opens the member card with the host's name.
		view(R.id.head_icon).performClick();
		assertEquals("茶艺师阿青", ((TextView) dialog().findViewById(R.id.member_card_name)).getText().toString());
		dialog().dismiss();
		// Following hides the button, sends command 8 and calls follow once; after reopening, the
		// button is hidden again.
		view(R.id.btn_follow_host).performClick();
		assertEquals(View.GONE, visibility(R.id.btn_follow_host));
		assertTrue(received(8));
		waitFor(() -> requests("follow") == 1);
		controller.pause().stop().destroy();
		open("f1", "100");
		waitFor(() -> visibility(R.id.btn_follow_host) == View.GONE);
	}

	@Test
	public void shareCarriesTheShortUrlWithTheSharer() {
		open("f1", "100");
		view(R.id.share_live).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the title followed by the short URL, with inviter set to the
		// signed-in user id 100.
		assertEquals("茶道公开课 http://m.live.example/s/f1?inviter=100", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void columnsShowTheGoods() {
		open("f1", "100");
		ViewGroup tabs = (ViewGroup) view(R.id.paylive_tabs);
		// Waits for three column tabs; the third shows the goods panel with two items, each
		// rendered as name and price.
		waitFor(() -> tabs.getChildCount() == 3);
		tabs.getChildAt(2).performClick();
		waitFor(() -> ((ViewGroup) view(R.id.paylive_goods)).getChildCount() == 2);
		assertEquals(View.VISIBLE, visibility(R.id.paylive_goods));
		assertEquals("紫砂壶 ¥268", ((TextView) ((ViewGroup) view(R.id.paylive_goods)).getChildAt(0)).getText().toString());
	}

	@Test
	public void hostSilencesAMemberAndSeesModerationInChat() {
		// User 1 opens the room as its host.
		open("f1", "1");
		join("u777");
		// Command 7 with type 1 announces a silenced member as a chat line.
		say(7, "{\"type\":1,\"userId\":\"u600\",\"nickName\":\"阿六\"}", 3, 0);
		waitFor(() -> "阿六被禁言".equals(chatLine(chat().getAdapter().getCount() - 1)));
		say(0, "大家好", 3, 0);
		waitFor(() -> "大家好".equals(chatLine(chat().getAdapter().getCount() - 1)));
		int at = chat().getAdapter().getCount() - 1;
		// Tapping the last line opens its sender's card; silence shows a toast and sends command 7
		// on IM.
		chat().performItemClick(null, at, at);
		click(dialog(), R.id.member_card_silence);
		assertEquals("禁言成功", ShadowToast.getTextOfLatestToast());
		assertTrue(received(7));
		// Toggling host-only on and off rebuilds the list, and the silenced member's next message
		// is then not added.
		view(R.id.live_chat_host_only).performClick();
		view(R.id.live_chat_host_only).performClick();
		int before = chat().getAdapter().getCount();
		say(0, "还能说吗", 3, 0);
		assertEquals(before, chat().getAdapter().getCount());
	}

	/** Another installed app, as a sender of broadcasts. */
	private static android.content.Context otherApp() throws Exception {
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = "com.example.other";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		// Installing the package lets createPackageContext return a context for it, so broadcasts
		// come from a package other than the app's.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		return RuntimeEnvironment.getApplication().createPackageContext(info.packageName, 0);
	}

	@Test
	public void leavingByBackQuitsTheGroupAndTheBroadcastsEndTheScreen() throws Exception {
		open("f1", "100");
		join("u500");
		// Back finishes the screen and sends command 2 on IM.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertTrue(received(2));
		controller.pause().stop().destroy();
		open("f1", "100");
		join("1");
		// A quit from role 4 shows the host-left toast.
		say(2, "", 4, 0);
		assertEquals("主播已退出直播", ShadowToast.getTextOfLatestToast());
		// Broadcasts from another package neither end the screen nor clear the user; the same
		// kickout sent by the app finishes it and clears the user id, and the exit action sent by
		// the app finishes it too.
		otherApp().sendBroadcast(new Intent("com.veldania.im.souyuekickedout"));
		otherApp().sendBroadcast(new Intent("com.veldania.priritor.liveACTION_LIVE_EXIT"));
		waitFor(() -> true);
		assertFalse(activity.isFinishing());
		assertEquals("100", UserInfoProvider.getUserId());
		activity.sendBroadcast(new Intent("com.veldania.im.souyuekickedout"));
		waitFor(() -> activity.isFinishing());
		assertEquals(null, UserInfoProvider.getUserId());
		controller.pause().stop().destroy();
		open("f1", "100");
		activity.sendBroadcast(new Intent("com.veldania.priritor.liveACTION_LIVE_EXIT"));
		waitFor(() -> activity.isFinishing());
	}
}
