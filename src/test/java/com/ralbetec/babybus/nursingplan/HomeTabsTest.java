/*
 * Checks the home screen's bottom tabs, the extra that selects the special-day tab at launch, and
 * exiting with a double back press. Each test builds HomeActivity with an ActivityController and
 * drives it through pause, stop and destroy at the end. shown asserts which fragment class is
 * displayed and returns that fragment, so instances can be compared across tab switches.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.home.ui.NuringFragment;
import com.ralbetec.babybus.nursingplan.home.ui.RecordFragment;
import com.ralbetec.babybus.nursingplan.home.ui.SpecialDayFragment;
import com.ralbetec.babybus.nursingplan.home.ui.ToolFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

	/** The nursing tab first, each tab swaps its fragment into fl_fragment, re-attached ones show again. */
	@Test
	public void tabsSwapFragments() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		Fragment nursing = shown(home, NuringFragment.class);
		click(home, R.id.rb_record);
		shown(home, RecordFragment.class);
		click(home, R.id.rb_special_day);
		shown(home, SpecialDayFragment.class);
		click(home, R.id.rb_tools);
		shown(home, ToolFragment.class);
		click(home, R.id.rb_nursing);
		// The nursing fragment from the start is shown again as the same instance, not a new one.
		assertSame(nursing, shown(home, NuringFragment.class));
		// The add-alarm icon is visible again once the nursing tab is back.
		assertEquals(View.VISIBLE, home.findViewById(R.id.iv_add_alarm).getVisibility());
		c.pause().stop().destroy();
	}

	/** special_key (from a special-day reminder) opens the special-day tab. */
	@Test
	public void specialKeyOpensSpecialDayTab() {
		Intent intent = new Intent(app(), HomeActivity.class).putExtra("special_key", true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		idle(0);
		shown(c.get(), SpecialDayFragment.class);
		// The checked radio button matches the fragment shown.
		assertEquals(R.id.rb_special_day, ((RadioGroup) c.get().findView(R.id.rg_bottom)).getCheckedRadioButtonId());
		c.pause().stop().destroy();
	}

	/** One back press shows the hint and stays, a second one right after finishes. */
	@Test
	public void doubleBackExits() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		back(home);
		// The first press only shows the hint toast.
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(home.isFinishing());
		back(home);
		// The second press, right after the first, finishes the activity.
		assertTrue(home.isFinishing());
		c.pause().stop().destroy();
	}

	private static void back(HomeActivity home) {
		// Sends down and then up, as a real key press does.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
