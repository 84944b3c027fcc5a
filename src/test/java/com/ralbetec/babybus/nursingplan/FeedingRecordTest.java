/*
 * Records feedings through the record picker dialog and checks three things: the stored LitePal
 * rows, the year set kept in preferences for the record tab, and the last-feeding texts on the
 * home screen. pickNineOFive opens the picker from a given button and sets its time wheels.
 * nineOFive computes the matching epoch second on a given day so rows can be compared. The last
 * test covers how a feeding moves the next alarm: forward by whole intervals past now, and past
 * the night window when night alarms are off.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.bean.NurseData;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.widget.PickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FeedingRecordTest {
	private final PreferencesHelper prefs = PreferencesHelper.getInstance();

	@After
	public void tearDown() {
		reset();
	}

	/** Opens the record picker from {@code button} and sets hour 9, minute 5. */
	private View pickNineOFive(HomeActivity home, int button) {
		click(home, button);
		Dialog picker = dialog();
		// Both the feed button and iv_nurse must open a PickerDialog that is showing.
		assertTrue(picker instanceof PickerDialog && picker.isShowing());
		View p = root(picker);
		turnTo(p.findViewById(R.id.wl_hour), 9);
		turnTo(p.findViewById(R.id.wl_min), 5);
		return p;
	}

	private static long nineOFive(Calendar day) {
		// Sets the date and 09:05:00 but keeps the milliseconds from getInstance. Dividing by 1000
		// drops them, giving whole epoch seconds in the form the rows store.
		day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 9, 5, 0);
		return day.getTimeInMillis() / 1000;
	}

	/** A bottle feeding at 09:05 today is stored and shown at once as the last feeding. */
	@Test
	public void recordsAFeedingFromTheFeedButton() {
		HomeActivity home = home();
		assertEquals("暂无喂奶记录", text(home, R.id.tv_last_time));
		View p = pickNineOFive(home, R.id.bt_add);
		// One step on the way wheel selects the way stored as 3, with amount "100ml".
		turn(p.findViewById(R.id.wl_what), 1);
		click(p, R.id.bt_save);

		List<NurseData> rows = DataSupport.findAll(NurseData.class);
		assertEquals(1, rows.size());
		assertEquals(nineOFive(Calendar.getInstance()), rows.get(0).getND_Time());
		assertEquals(3, rows.get(0).getND_way());
		assertEquals("100ml", rows.get(0).getND_amount());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// record_year is a sorted set of the years that have records.
		assertEquals(new TreeSet<>(Arrays.asList(year)), prefs.getObject("record_year"));
		assertTrue(prefs.getBoolean("record_change"));
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog().isShowing());

		assertEquals("100ml", text(home, R.id.tv_last_amount));
		assertEquals("奶瓶", text(home, R.id.tv_last_way));
		assertEquals("上次09:05", text(home, R.id.tv_last_time));
	}

	/** The date label's wheel picks an earlier date; years are kept for the record tab. */
	@Test
	public void recordsAFeedingOnAnEarlierDate() {
		HomeActivity home = home();
		pickNineOFive(home, R.id.bt_add);
		// A first record is saved today, so the earlier one below adds a second year to the set.
		click(dialog(), R.id.bt_save);
		View p = pickNineOFive(home, R.id.iv_nurse);
		click(p, R.id.tv_date);
		View dates = root(dialog());
		// Four steps back on the year wheel, matching the Calendar moved back four years below.
		turn(dates.findViewById(R.id.year), -4);
		click(dates, R.id.btn_datetime_sure);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.YEAR, -4);
		// The date label is not zero-padded, and its month is counted from 1.
		String shown = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
		assertEquals(shown, text(p, R.id.tv_date));
		click(p, R.id.bt_save);

		assertEquals(nineOFive(day), DataSupport.findLast(NurseData.class).getND_Time());
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(new TreeSet<>(Arrays.asList(year - 4, year)), prefs.getObject("record_year"));
		home = home();
		// The last-inserted record is from another day, so the label shows a zero-padded month and
		// day before the time.
		assertEquals(String.format("上次%1$tm/%1$td 09:05", day), text(home, R.id.tv_last_time));
	}

	/** setNextAlarm: whole intervals past now; 22:00-08:00 skipped unless the night switch is on. */
	@Test
	public void feedingMovesTheAlarmOn() {
		atHour(12);
		long now = System.currentTimeMillis();
		prefs.putBoolean("alarm_continue", true);
		prefs.putBoolean("alarm_night", true);
		prefs.putLong("alarm_interval", 3 * H);
		prefs.putLong("alarm_time", now - 10 * H - 60000);
		click(home(), R.id.iv_nurse);
		// Worked numbers: the old time is 10 * H plus a minute in the past. Adding 3 * H four
		// times gives now + 2 * H minus the minute, which is the first step past now.
		assertEquals(now + 2 * H - 60000, prefs.getLong("alarm_time"));

		Calendar night = Calendar.getInstance();
		night.add(Calendar.DAY_OF_MONTH, 1);
		night.set(Calendar.HOUR_OF_DAY, 22);
		prefs.putBoolean("alarm_night", false);
		// Tomorrow at 22:00, with minutes and seconds kept from now.
		prefs.putLong("alarm_time", night.getTimeInMillis());
		click(home(), R.id.bt_add);
		// With night off, the first three steps of 3 * H from 22:00 land inside the 22:00-08:00
		// window, so the fourth, 12 * H on, is kept.
		assertEquals(night.getTimeInMillis() + 12 * H, prefs.getLong("alarm_time"));

		prefs.putBoolean("alarm_continue", false);
		prefs.putLong("alarm_time", now - 60000);
		HomeActivity home = home();
		click(home, R.id.bt_add);
		// Without repeat, feeding after the alarm time marks the alarm as already done and clears
		// the countdown.
		assertTrue(prefs.getBoolean("alarm_already"));
		assertEquals("暂无提醒", text(home, R.id.tv_time_surplus));
		assertEquals("-", text(home, R.id.tv_hours));
	}
}
