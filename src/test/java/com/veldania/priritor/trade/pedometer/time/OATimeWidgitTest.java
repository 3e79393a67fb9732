/*
 * Drives OATimeWidgit, a popup of wheel pickers, through its own content view. A test sets a start
 * date with initYearMonthDay or a list with init, moves wheels by touch or setCurrentItem, then
 * presses submit or cancel. Submit hands the chosen value to the PopCallBack and closes the popup.
 * Dates come back as text whose time part is 11:29 in every case here, with seconds unless
 * isNeedSecond(false) was called.
 */
package com.veldania.priritor.trade.pedometer.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.veldania.jlqnzs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class OATimeWidgitTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final List<Object> picked = new ArrayList<Object>();
	/**
	 * Each value handed to the callback is appended to picked, so picked.size() counts submits.
	 */
	private final OATimeWidgit widgit = new OATimeWidgit(activity, new OATimeWidgit.PopCallBack() {
		@Override
		public void callBack(Object obj) {
			picked.add(obj);
		}
	});
	private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

	private WheelView wheel(int id) {
		return (WheelView) widgit.getContentView().findViewById(id);
	}

	private void click(int id) {
		widgit.getContentView().findViewById(id).performClick();
	}

	/**
	 * Noon on the given day of this year; months are Calendar's 0-based constants.
	 */
	private long day(int month, int day) {
		Calendar c = Calendar.getInstance();
		c.set(thisYear, month, day, 12, 0);
		return c.getTimeInMillis();
	}

	private void touch(View v, int action, long time, float y) {
		// x is the view's horizontal centre, and downTime and metaState are 0 for every event.
		MotionEvent e = MotionEvent.obtain(0, time, action, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dateDraggedAndSubmittedReachesTheCallbackAndCancelOnlyCloses() {
		widgit.initYearMonthDay(activity, day(Calendar.MARCH, 10));
		widgit.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		WheelView month = wheel(R.id.month);
		// A fifth of the wheel's height is used as one item's drag distance.
		int h = month.getHeight() / 5;
		float y = month.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// 慢慢向上拖两项：三月变成五月
		touch(month, MotionEvent.ACTION_DOWN, t, y);
		// Moves 500 ms apart keep the drag slow; two item heights up move March, index 2, to May,
		// index 4.
		touch(month, MotionEvent.ACTION_MOVE, t + 500, y - h);
		touch(month, MotionEvent.ACTION_MOVE, t + 1000, y - 2 * h);
		touch(month, MotionEvent.ACTION_UP, t + 2000, y - 2 * h);
		// One second of looper time lets the wheel settle on an item after the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(4, month.getCurrentItem());

		click(R.id.submit);
		// The day stays 10, and submit closes the popup.
		assertEquals(thisYear + "-05-10 11:29:00", picked.get(0));
		assertFalse(widgit.isShowing());

		widgit.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// Cancel closes the popup without calling back, so picked still holds one value.
		click(R.id.cancel);
		assertFalse(widgit.isShowing());
		assertEquals(1, picked.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shownWheelDrawsItsText() {
		widgit.initYearMonthDay(activity, day(Calendar.MARCH, 10));
		widgit.showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		WheelView month = wheel(R.id.month);
		// Native graphics mode makes draw write real pixels into this bitmap.
		Bitmap shot = Bitmap.createBitmap(month.getWidth(), month.getHeight(), Bitmap.Config.ARGB_8888);
		month.draw(new Canvas(shot));
		// The check needs a visible pixel whose red channel is below 0x80: text at 0x33 passes and
		// the dividers at 0xdd do not, so a match means text was drawn.
		int[] pixels = new int[shot.getWidth() * shot.getHeight()];
		shot.getPixels(pixels, 0, shot.getWidth(), 0, 0, shot.getWidth(), shot.getHeight());
		// 文字 #333333；两条分隔线是 #dddddd
		assertTrue(IntStream.of(pixels).anyMatch(p -> Color.alpha(p) > 0 && Color.red(p) < 0x80));
	}

	@Test
	public void dayCountFollowsMonthAndLeapYear() {
		widgit.isNeedSecond(false);
		// Starting from 31 January, February 2024 gives the 29th, February 2023 the 28th, and
		// moving on to April keeps the 28th rather than returning to 31.
		widgit.initYearMonthDay(activity, day(Calendar.JANUARY, 31));
		// The year wheel starts at 1915, so index 2024 - 1915 = 109 selects 2024.
		wheel(R.id.year).setCurrentItem(2024 - 1915);
		wheel(R.id.month).setCurrentItem(Calendar.FEBRUARY);
		click(R.id.submit);
		wheel(R.id.year).setCurrentItem(2023 - 1915);
		click(R.id.submit);
		wheel(R.id.month).setCurrentItem(Calendar.APRIL);
		click(R.id.submit);
		assertEquals("2024-02-29 11:29", picked.get(0));
		assertEquals("2023-02-28 11:29", picked.get(1));
		assertEquals("2023-04-28 11:29", picked.get(2));
	}

	@Test
	public void aDateFromAnotherYearIsPreselected() {
		widgit.isNeedSecond(false);
		Calendar birth = Calendar.getInstance();
		birth.set(1990, Calendar.JUNE, 15, 12, 0);
		// A year other than the current one is preselected too: submitting without moving a wheel
		// returns 1990-06-15.
		widgit.initYearMonthDay(activity, birth.getTimeInMillis());
		click(R.id.submit);
		assertEquals("1990-06-15 11:29", picked.get(0));
	}

	@Test
	public void listModeShowsOneWheelAndSubmitsTheChosenEntry() {
		widgit.init(activity, new String[] {"A", "B", "C"});
		// In list mode the year and minute wheels are gone, and the day wheel shows the entries.
		assertEquals(View.GONE, wheel(R.id.year).getVisibility());
		assertEquals(View.GONE, wheel(R.id.miniute).getVisibility());
		assertEquals(View.VISIBLE, wheel(R.id.day).getVisibility());
		// Index 5 lies past the three entries, yet the submitted value is "C", the last one.
		wheel(R.id.day).setCurrentItem(5);
		click(R.id.submit);
		assertEquals("C", picked.get(0));
	}
}
