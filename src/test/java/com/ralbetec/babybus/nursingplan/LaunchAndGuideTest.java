/*
 * Covers app launch and the guide. The Main splash creates the database, waits, then opens the
 * guide on the first run and the home screen afterwards. The guide test checks the pager's pages,
 * its rectangle indicators and its start button. Timing checks idle the scheduler in steps to
 * bracket when the next screen starts. colors reads the three indicator colors and swipeLeft flips
 * one page with touch events.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.babaybus.android.fw.helper.ApplicationHelper;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.main.ui.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndGuideTest {

	/** The splash opens the database, ignores back, then opens the guide once and home afterwards. */
	@Test
	public void splashOpensDatabaseThenGuideOnceThenHome() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Opened read-only straight from the file to check that the three tables exist.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app()
				.getDatabasePath("nursingplan.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(3, db.rawQuery("select name from sqlite_master where name in"
				+ " ('nursedata','specialdaysdata','userinfodata')", null).getCount());
		db.close();
		// A back press during the splash is ignored, and the activity stays open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing());
		// Nothing has started by 1400 ms and the guide has started by 1500 ms, so the delay lies
		// between the two.
		idle(1400);
		assertNull(shadowOf(main).getNextStartedActivity());
		idle(100);
		assertEquals(GuideActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// After the first launch isFirstRun is false, so the second splash below goes to the home
		// screen.
		assertFalse(ApplicationHelper.isFirstRun());

		Main again = Robolectric.buildActivity(Main.class).setup().get();
		idle(1500);
		assertEquals(HomeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	/** Three pages with one rectangle each, the current one marked; a swipe moves both; start opens home. */
	@Test
	public void guidePagesIndicatorsAndStart() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = guide.findView(R.id.vp_guide);
		LinearLayout dots = guide.findView(R.id.ll_indicator);
		assertEquals(3, pager.getAdapter().getCount());
		int[] c = colors(dots);
		// The current page's color differs from the other two, which share one color.
		assertNotEquals(c[0], c[1]);
		assertArrayEquals(new int[] {c[0], c[1], c[1]}, c);

		swipeLeft(pager);
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		// After two swipes, the marked color sits on the last indicator.
		assertArrayEquals(new int[] {c[1], c[1], c[0]}, colors(dots));

		// The start button is on the third page.
		click(pager.getChildAt(2), R.id.bt_start);
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	private static int[] colors(LinearLayout dots) {
		assertEquals(3, dots.getChildCount());
		int[] c = new int[3];
		for (int i = 0; i < 3; i++) {
			GradientDrawable d = (GradientDrawable) dots.getChildAt(i).getBackground();
			assertEquals(GradientDrawable.RECTANGLE, d.getShape());
			// getColor returns a ColorStateList, and its default color is the one compared.
			c[i] = d.getColor().getDefaultColor();
		}
		return c;
	}

	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		// Four points from 90% to 10% of the width at mid-height (down, two moves, up), 20 ms
		// apart.
		float[] xs = {w * 0.9f, w * 0.8f, w * 0.5f, w * 0.1f};
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0));
		}
		// Gives the pager's settling scroll time to finish before the page is checked.
		idle(1000);
	}
}
