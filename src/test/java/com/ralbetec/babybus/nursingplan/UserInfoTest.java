/*
 * Robolectric tests that drive the profile screen by taps and by touch-drags on its date wheels,
 * using the Ui helpers, and then check the toasts, the LitePal table read with DataSupport and the
 * home screen's nursing and special-day tabs. Each test builds its activities directly, reads the
 * started intents from the shadow activity and reads the birthday dialog as the latest one shown.
 * The wheel test also builds a WheelMain on its own layout with a fixed end date, so that its
 * February case does not depend on today's date.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.babaybus.android.fw.helper.ResourceHelper;
import com.ralbetec.babybus.nursingplan.bean.UserInfoData;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.home.ui.NuringFragment;
import com.ralbetec.babybus.nursingplan.home.ui.SpecialDayFragment;
import com.ralbetec.babybus.nursingplan.user.ui.UserInfoActivity;
import com.ralbetec.babybus.nursingplan.widget.WheelMain;

import kankan.wheel.widget.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

	/** From the nursing tab's head: name and wheel birthday, saved; home shows name, date, sign and the birth card. */
	@Test
	public void profileSavedAndShownOnHome() throws Exception {
		// Built directly rather than through Ui.home, so Ui.reset would not end it; the test
		// destroys it by hand at the end.
		ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
		idle(0);
		click(first.get(), R.id.fl_head);
		// The shadow records each started intent, and this call takes the one the head tap
		// started.
		Intent open = shadowOf(first.get()).getNextStartedActivity();
		assertTrue(open.hasExtra("nurse"));
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, open).setup().get();
		((EditText) user.findView(R.id.et_name)).setText("小明");
		// pick turns the year wheel to item 46 (2026 - 1980), the month wheel to item 2 and the
		// day wheel to item 6, then confirms.
		Dialog dialog = pick(user, 2026, 3, 7);
		assertFalse(dialog.isShowing());
		// The field shows month and day without zero padding, while home shows them padded.
		assertEquals("2026-3-7", text(user, R.id.tv_birth));
		click(user, R.id.bt_save);
		assertEquals(str(R.string.hint_save_sucess), ShadowToast.getTextOfLatestToast());
		List<UserInfoData> rows = DataSupport.findAll(UserInfoData.class);
		assertEquals(1, rows.size());
		assertEquals("小明", rows.get(0).getName());
		// Calendar months count from 0, so 2 is the third month; the saved value is local midnight
		// of that day.
		long birth = new GregorianCalendar(2026, 2, 7).getTimeInMillis();
		assertEquals(birth, rows.get(0).getBirth());
		// After a successful save the activity starts home and finishes; that intent builds the
		// second home screen below.
		Intent home = shadowOf(user).getNextStartedActivity();
		assertTrue(user.isFinishing());

		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, home).setup();
		View nursing = shown(c.get(), NuringFragment.class).getView();
		assertEquals("小明", text(nursing, R.id.tv_name));
		assertEquals("2026-03-07   双鱼座", text(nursing, R.id.tv_info));
		click(c.get(), R.id.rb_special_day);
		View card = shown(c.get(), SpecialDayFragment.class).getView();
		assertEquals(View.VISIBLE, card.findViewById(R.id.rl_birth).getVisibility());
		assertEquals("小明出生", text(card, R.id.tv_name));
		assertEquals("2026-03-07", text(card, R.id.tv_date));
		assertEquals(new SimpleDateFormat("E").format(birth), text(card, R.id.tv_week));
		// The count is whole days since birth, truncated: with H = 3600000, 10 days and 5 hours
		// give 10.
		assertEquals("" + (System.currentTimeMillis() - birth) / (24 * H), text(card, R.id.tv_count_day));
		c.pause().stop().destroy();
		first.pause().stop().destroy();
	}

	/** Save refuses an empty name and an untouched birthday; skip goes home or back; saving again replaces the row. */
	@Test
	public void checksSkipAndReplace() {
		// Opened without the "nurse" extra, so skip starts home instead of just closing.
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// The name is checked before the birthday, so the first toast is the empty-name one.
		click(user, R.id.bt_save);
		assertEquals(str(R.string.hint_name_empty), ShadowToast.getTextOfLatestToast());
		((EditText) user.findView(R.id.et_name)).setText("小明");
		click(user, R.id.bt_save);
		assertEquals(str(R.string.hint_birth_empty), ShadowToast.getTextOfLatestToast());
		// Neither refused save wrote a row.
		assertEquals(0, DataSupport.findAll(UserInfoData.class).size());
		click(user, R.id.bt_skip);
		assertEquals(HomeActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

		UserInfoData old = new UserInfoData();
		old.setName("旧");
		old.setBirth(new GregorianCalendar(2025, 11, 31).getTimeInMillis());
		old.setHead("/nohead.jpg");
		// A row that already exists, which the screen opened with "nurse" must load into its
		// fields.
		assertTrue(old.save());
		Intent nurse = new Intent(app(), UserInfoActivity.class).putExtra("nurse", true);
		user = Robolectric.buildActivity(UserInfoActivity.class, nurse).setup().get();
		// Calendar month 11 is shown as 12.
		assertEquals("2025-12-31", text(user, R.id.tv_birth));
		assertEquals("旧", ((EditText) user.findView(R.id.et_name)).getText().toString());
		((EditText) user.findView(R.id.et_name)).setText("小红");
		click(user, R.id.bt_save);
		List<UserInfoData> rows = DataSupport.findAll(UserInfoData.class);
		// Still one row, so saving replaced the old one; birth and head carry over unchanged.
		assertEquals(1, rows.size());
		assertEquals("小红", rows.get(0).getName());
		assertEquals(old.getBirth(), rows.get(0).getBirth());
		assertEquals("/nohead.jpg", rows.get(0).getHead());
		assertEquals(HomeActivity.class.getName(), shadowOf(user).getNextStartedActivity().getComponent().getClassName());

		user = Robolectric.buildActivity(UserInfoActivity.class, nurse).setup().get();
		click(user, R.id.bt_skip);
		assertTrue(user.isFinishing());
		assertNull(shadowOf(user).getNextStartedActivity());
		// With "nurse", skip sets no result of its own and starts nothing.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(user).getResultCode());
	}

	/** The date wheel ends today (no later date); February has 29 days in a leap year, 28 in a common end year. */
	@Test
	public void dateWheelEndsTodayAndKeepsFebruaryRight() {
		UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH) + 1;
		String today = y + "-" + m + "-" + now.get(Calendar.DAY_OF_MONTH);
		Dialog dialog = open(user);
		WheelView year = dialog.findViewById(R.id.year), month = dialog.findViewById(R.id.month), day = dialog.findViewById(R.id.day);
		// In the current year the month wheel holds only the months up to now, m items.
		assertEquals(m, month.getViewAdapter().getItemsCount());
		// Each wheel opens on today, the last item, so one step forward cannot move it and the
		// date stays today.
		turn(year, 1);
		turn(month, 1);
		turn(day, 1);
		assertEquals(today, date(user, dialog));
		turn(year, -1);
		// Twelve months and 31 days are at least as many steps as any wheel has, so each stops on
		// its last item.
		turn(month, 12);
		turn(day, 31);
		assertEquals((y - 1) + "-12-31", date(user, dialog));
		// Back in the current year, month and day are pulled down to today's.
		turn(year, 1);
		assertEquals(today, date(user, dialog));

		// Relative turns from the current year and month reach February of a leap year; the
		// overshoot on the day wheel lands on its last item, 29.
		turn(year, 2024 - y);
		turn(month, 2 - m);
		turn(day, 31);
		assertEquals("2024-2-29", date(user, dialog));

		// Ending in 2025 (today 2025-12-31): coming from leap 2024, February of the end year has 28 days.
		View view = ResourceHelper.loadLayout(user, R.layout.dialog_timepicker);
		WheelMain wheels = new WheelMain(user, view);
		wheels.setEND_YEAR(2025);
		wheels.setEnd_month(11);
		wheels.setEnd_day(31);
		// Starting on the end date, one year back and ten months down reach February of the leap
		// year, and five more days leave the day wheel on 29. Turning the year forward then has to
		// shrink the day wheel to 28 items and pull the day down to match.
		wheels.setTime(2025, 11, 31);
		turn(view.findViewById(R.id.year), -1);
		turn(view.findViewById(R.id.month), -10);
		turn(view.findViewById(R.id.day), 5);
		turn(view.findViewById(R.id.year), 1);
		assertEquals("2025-2-28", wheels.getYear() + "-" + wheels.getMonth() + "-" + wheels.getDay());
		assertEquals(28, ((WheelView) view.findViewById(R.id.day)).getViewAdapter().getItemsCount());
	}

	/** A constellation boundary, the year's wrap at both ends of the table, and a malformed date. */
	@Test
	public void constellationBoundaries() {
		String[][] cases = {{"2026-01-19", "魔羯座"}, {"2026-01-20", "水瓶座"}, {"2026-12-22", "魔羯座"}};
		for (String[] c : cases) {
			// The date is the failure message, so a failing case names itself.
			assertEquals(c[0], c[1], CommonMethod.getConstellation(c[0]));
		}
		// A string without its day part gives null.
		assertNull(CommonMethod.getConstellation("2026-03"));
	}

	private static Dialog open(UserInfoActivity user) {
		// Tapping the birthday field shows the picker dialog, which is then read as the latest
		// dialog.
		click(user, R.id.tv_birth);
		return dialog();
	}

	/** Confirms the wheels' date and reads it back from the birthday field. */
	private static String date(UserInfoActivity user, Dialog dialog) {
		click(dialog, R.id.btn_datetime_sure);
		return text(user, R.id.tv_birth);
	}

	/** Turns the birthday wheels to y-m-d and confirms. */
	private static Dialog pick(UserInfoActivity user, int y, int m, int d) {
		Dialog dialog = open(user);
		WheelView year = dialog.findViewById(R.id.year), month = dialog.findViewById(R.id.month), day = dialog.findViewById(R.id.day);
		// The year wheel's item 0 is taken as 1980, and the month and day wheels' item 0 as 1.
		// turnTo moves by the difference from the current item, so the result does not depend on
		// where a wheel starts.
		turnTo(year, y - 1980);
		turnTo(month, m - 1);
		turnTo(day, d - 1);
		click(dialog, R.id.btn_datetime_sure);
		// Returns the dialog, not the date, so that the caller can check that confirming closed
		// it.
		return dialog;
	}
}
