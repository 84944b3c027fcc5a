/*
 * Exercises special days end to end under Robolectric: adding one through
 * UpdateSpecialDayActivity, listing it on the HomeActivity tab, its two reminder alarms and
 * notifications, the ShowSpecialDayActivity detail, editing, and deleting. Repeating days are
 * rolled forward and written back by the list and the detail. Day counts are checked against
 * days(), and stored times are read back with timer(). Every activity is built through start(),
 * which records its controller so tearDown can destroy them all. backHome resumes the first
 * controller started, so a test that uses it must open the home tab first.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.ralbetec.babybus.nursingplan.bean.SpecialDaysData;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.receiver.SpecialReceiver;
import com.ralbetec.babybus.nursingplan.specialday.ShowSpecialDayActivity;
import com.ralbetec.babybus.nursingplan.specialday.UpdateSpecialDayActivity;
import com.ralbetec.babybus.nursingplan.widget.WheelMain;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Special days listed, added, shown, edited, deleted and reminded. */
@RunWith(RobolectricTestRunner.class)
public class SpecialDaysTest {
	private static final long DAY = 86400000L;
	/**
	 * Controllers in build order, torn down together after each test. Index 0 is the home screen
	 * whenever openTab ran first.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();
	private HomeActivity home;

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * Builds and sets up the activity with the given intent (null for a plain home screen) and
	 * records its controller for tearDown.
	 */
	private <A extends Activity> A start(Class<A> cls, Intent intent) {
		ActivityController<A> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	private void openTab() {
		home = start(HomeActivity.class, null);
		click(home, R.id.rb_special_day);
	}

	/** Leaving home for another screen and coming back to it. */
	private void backHome() {
		// Pausing and resuming the home controller makes it refresh, which is how the list picks
		// up what another screen saved or deleted.
		started.get(0).pause().resume();
		idle(0);
	}

	/**
	 * Repeat codes as the tests use them: 0 no repeat, 1 weekly, 2 monthly, 3 yearly. The
	 * assertTrue stops the test at once if the insert fails.
	 */
	private static SpecialDaysData day(String name, long when, int repeat) {
		SpecialDaysData d = new SpecialDaysData();
		d.setSDD_Name(name);
		d.setSDD_Timer(when);
		d.setSDD_Is_Repeat(repeat);
		assertTrue(d.save());
		return d;
	}

	/**
	 * Reloads the row from the database, so it sees any roll-forward the app wrote back.
	 */
	private static long timer(SpecialDaysData d) {
		return DataSupport.find(SpecialDaysData.class, d.getId()).getSDD_Timer();
	}

	/**
	 * Rounds the remaining time up to whole days. For example, a time 10 × DAY ahead, read a few
	 * milliseconds later, gives 9.99… days, which rounds up to "10".
	 */
	private static String days(long when) {
		return String.valueOf((int) Math.ceil((when - System.currentTimeMillis()) / (double) DAY));
	}

	/**
	 * Sets the field to its current value plus n and lets Calendar carry any overflow. For
	 * example, month -1 in January gives December of the previous year.
	 */
	private static long shifted(long when, int field, int n) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(when);
		c.set(field, c.get(field) + n);
		return c.getTimeInMillis();
	}

	private ListView list() {
		return home.findView(R.id.lv_special_day);
	}

	@Test
	public void addListRemindShowEditAndDeleteASpecialDay() {
		openTab();
		View shown = home.findView(R.id.fl_lv);
		assertEquals(View.GONE, shown.getVisibility());
		home.findView(R.id.iv_add_special).performClick();
		Intent add = shadowOf(home).getNextStartedActivity();
		// special_type 1 opens the editor for a new day; the edit path later passes 2.
		assertEquals(1, add.getIntExtra("special_type", 0));
		UpdateSpecialDayActivity editor = start(UpdateSpecialDayActivity.class, add);
		editor.findView(R.id.bt_save).performClick();
		// Saving with an empty name shows the toast, stores nothing and keeps the editor open.
		assertEquals("特殊日名称不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(DataSupport.findAll(SpecialDaysData.class).isEmpty());
		assertFalse(editor.isFinishing());

		((EditText) editor.findView(R.id.et_title)).setText("满月");
		Calendar target = Calendar.getInstance();
		target.add(Calendar.DATE, 10);
		editor.findView(R.id.rl_date).performClick();
		Dialog dates = dialog();
		WheelView year = dates.findViewById(R.id.year);
		turn(year, 1); // turning the year gives the day wheel the length of the month shown
		// Year wheel index is the year minus 1980, the month index is Calendar's zero-based month,
		// and the day index is the date minus one.
		turnTo(year, target.get(Calendar.YEAR) - 1980);
		turnTo(dates.findViewById(R.id.month), target.get(Calendar.MONTH));
		turnTo(dates.findViewById(R.id.day), target.get(Calendar.DATE) - 1);
		dates.findViewById(R.id.btn_datetime_sure).performClick();
		String week = new SimpleDateFormat("E").format(target.getTime());
		// tv_date uses y-M-d without zero padding, and tv_week shows the weekday of the chosen
		// date.
		assertEquals(new SimpleDateFormat("yyyy-M-d").format(target.getTime()), text(editor.findView(android.R.id.content), R.id.tv_date));
		assertEquals(week, text(editor.findView(android.R.id.content), R.id.tv_week));
		editor.findView(R.id.bt_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		backHome();
		assertEquals(View.VISIBLE, shown.getVisibility());
		View row = row(list(), 0);
		// An upcoming day shows its name, the day count and the red colour.
		assertEquals("距离满月还有|10|天", rows(list()).get(0));
		assertEquals(app().getResources().getColor(R.color.red_color), ((TextView) row.findViewById(R.id.tv_day)).getCurrentTextColor());
		long when = DataSupport.findFirst(SpecialDaysData.class).getSDD_Timer();
		// Only the date is kept: the stored time is midnight of the chosen day.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd 00:00:00").format(target.getTime()),
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(when));
		// The nearest day's name and time are stored as the reminder target.
		assertEquals("满月", PreferencesHelper.getInstance().getString("special_alarm_info"));
		assertEquals(when, PreferencesHelper.getInstance().getLong("special_alarm_time"));

		// reminders: the evening before (code 1) and on the day (code 2)
		List<ScheduledAlarm> alarms = shadowOf(alarms()).getScheduledAlarms();
		assertEquals(2, alarms.size());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		String[] texts = { "明天是满月的特殊日", "今天是满月的特殊日" };
		// The evening-before reminder fires 4 H before midnight of the day, and the on-the-day one
		// 10 H after it.
		long[] times = { when - 4 * H, when + 10 * H };
		for (int i = 0; i < 2; i++) {
			// The order of the scheduled alarms is not fixed, so each expected time picks
			// whichever alarm matches it.
			ScheduledAlarm alarm = alarms.get(alarms.get(0).getTriggerAtMs() == times[i] ? 0 : 1);
			assertEquals(times[i], alarm.getTriggerAtMs());
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(SpecialReceiver.class.getName(), fired.getComponent().getClassName());
			// The requestCode extra is 1 for the reminder the day before and 2 for the one on the
			// day. Each broadcast posts notification id 0, so the second replaces the first.
			assertEquals(i + 1, fired.getIntExtra("requestCode", 0));
			app().sendBroadcast(fired);
			idle(0);
			Notification n = shadowOf(nm).getNotification(0);
			assertEquals(texts[i], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent tap = shadowOf(n.contentIntent).getSavedIntent();
			// The tap intent carries special_key. Home opened with it starts on the special-day
			// tab, already showing the day.
			assertTrue(tap.hasExtra("special_key"));
			if (i == 1) {
				HomeActivity opened = start(HomeActivity.class, tap);
				assertTrue(((android.widget.RadioButton) opened.findView(R.id.rb_special_day)).isChecked());
				assertEquals("距离满月还有|10|天", rows(opened.findView(R.id.lv_special_day)).get(0));
			}
		}

		// detail, then edit it there
		row.findViewById(R.id.rl_content).performClick();
		// A row tap starts the detail screen, which is built here from that started intent.
		ShowSpecialDayActivity detail = start(ShowSpecialDayActivity.class, shadowOf(home).getNextStartedActivity());
		View d = detail.findView(android.R.id.content);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(when);
		assertEquals("距离满月还有", text(d, R.id.tv_title));
		assertEquals("10", text(d, R.id.tv_day));
		assertEquals("目标日:" + date + " " + week + "  不重复", text(d, R.id.tv_target_day));
		detail.findView(R.id.iv_update).performClick();
		// Editing goes through startActivityForResult with special_type 2, so the editor opens
		// prefilled and offers delete.
		Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(2, edit.getIntExtra("special_type", 0));
		editor = start(UpdateSpecialDayActivity.class, edit);
		View e = editor.findView(android.R.id.content);
		assertEquals("满月", text(e, R.id.et_title));
		assertEquals(date, text(e, R.id.tv_date));
		assertEquals("不重复", text(e, R.id.tv_repeat));
		assertEquals(View.VISIBLE, editor.findView(R.id.bt_delete).getVisibility());
		((EditText) editor.findView(R.id.et_title)).setText("百天");
		editor.findView(R.id.rl_repeat).performClick();
		Dialog repeat = dialog();
		// Three steps on the repeat wheel select yearly, which is stored as repeat code 3.
		turn(repeat.findViewById(R.id.wv_repeat), 3);
		repeat.findViewById(R.id.bt_save_repeat).performClick();
		assertEquals("每年重复", text(e, R.id.tv_repeat));
		editor.findView(R.id.bt_save).performClick();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());
		SpecialDaysData saved = DataSupport.findFirst(SpecialDaysData.class);
		assertEquals("百天", saved.getSDD_Name());
		assertEquals(3, saved.getSDD_Is_Repeat());
		// Changing the name and repeat leaves the stored date alone.
		assertEquals(when, saved.getSDD_Timer());
		// Passing the editor's result code back makes the detail reload its title and target line.
		shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		assertEquals("距离百天还有", text(d, R.id.tv_title));
		assertEquals("目标日:" + date + " " + week + "  每年重复", text(d, R.id.tv_target_day));

		// delete from the editor: the detail closes, the list hides
		detail.findView(R.id.iv_update).performClick();
		edit = shadowOf(detail).getNextStartedActivityForResult().intent;
		editor = start(UpdateSpecialDayActivity.class, edit);
		editor.findView(R.id.bt_delete).performClick();
		assertTrue(editor.isFinishing());
		assertTrue(DataSupport.findAll(SpecialDaysData.class).isEmpty());
		// After a delete, the same result hand-off makes the detail finish itself instead of
		// refreshing.
		shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), null);
		assertTrue(detail.isFinishing());
		backHome();
		assertEquals(View.GONE, shown.getVisibility());
	}

	@Test
	public void listSortsUpcomingFirstRollsRepeatsForwardAndDeletesBySwipe() {
		long now = System.currentTimeMillis();
		// Seven days: some past, some ahead, two tied at DAY ahead, and weekly, monthly and yearly
		// repeats set in the past.
		SpecialDaysData past = day("打疫苗", now - 3 * DAY, 0);
		day("宝宝第一次出门旅行", now + 5 * DAY, 0);
		SpecialDaysData weekly = day("游泳", now - 10 * DAY, 1);
		day("体检", now + DAY, 0);
		SpecialDaysData yearly = day("生日", shifted(now + 2 * DAY, Calendar.YEAR, -2), 3);
		day("洗澡", now + DAY, 0);
		SpecialDaysData monthly = day("理发", shifted(now + 2 * DAY, Calendar.MONTH, -1), 2);
		long yearlyNext = shifted(timer(yearly), Calendar.YEAR, 2);
		long monthlyNext = shifted(timer(monthly), Calendar.MONTH, 1);
		openTab();

		List<String> rows = rows(list());
		assertEquals(7, rows.size());
		int soon = rows.indexOf("距离体检还有|1|天");
		// Upcoming days come first, nearest first, and past days follow. A long name is cut to its
		// first six characters plus "...".
		assertTrue(rows.toString(), soon >= 0 && soon < rows.indexOf("距离宝宝第一次出...|5|天")
				&& rows.indexOf("距离宝宝第一次出...|5|天") < rows.indexOf("距离打疫苗已经|3|天"));
		assertEquals(app().getResources().getColor(R.color.tv_special_already),
				((TextView) row(list(), rows.indexOf("距离打疫苗已经|3|天")).findViewById(R.id.tv_day)).getCurrentTextColor());
		// A past day that does not repeat keeps its stored time and shows days since, in the
		// "already" colour.
		assertEquals(now - 3 * DAY, timer(past));
		assertTrue(rows.contains("距离游泳还有|4|天"));
		// The weekly day 10 days back moves forward two weeks, to 4 days ahead, and is saved.
		assertEquals(now + 4 * DAY, timer(weekly));
		// The monthly day moves forward one month and the yearly day two years, each to its next
		// time after now, and both are written back.
		assertTrue(rows.contains("距离理发还有|" + days(monthlyNext) + "|天"));
		assertEquals(monthlyNext, timer(monthly));
		assertTrue(rows.contains("距离生日还有|" + days(yearlyNext) + "|天"));
		assertEquals(yearlyNext, timer(yearly));
		// Both days tied for nearest are named, joined by a comma.
		assertEquals("体检,洗澡", PreferencesHelper.getInstance().getString("special_alarm_info"));

		View shown = home.findView(R.id.fl_lv);
		// Each swipe on row 0 removes one row and one stored day. The container stays shown until
		// the last one goes.
		for (int left = 7; left > 0; left--) {
			assertEquals(View.VISIBLE, shown.getVisibility());
			swipeDelete(list(), 0);
			assertEquals(left - 1, list().getAdapter().getCount());
			assertEquals(left - 1, DataSupport.findAll(SpecialDaysData.class).size());
		}
		assertEquals(View.GONE, shown.getVisibility());
	}

	@Test
	public void detailCountsDaysSinceAPastDayAndRollsAMonthlyOneForward() {
		long now = System.currentTimeMillis();
		SpecialDaysData past = day("打疫苗", now - 3 * DAY, 0);
		SpecialDaysData monthly = day("理发", shifted(now + 2 * DAY, Calendar.MONTH, -1), 2);
		long next = shifted(timer(monthly), Calendar.MONTH, 1);
		View d = start(ShowSpecialDayActivity.class, new Intent(app(), ShowSpecialDayActivity.class)
				.putExtra("special_day_id", past.getId())).findView(android.R.id.content);
		// The detail counts days since a past non-repeating day, using the "already" title.
		assertEquals("距离打疫苗已经", text(d, R.id.tv_title));
		assertEquals("3", text(d, R.id.tv_day));
		d = start(ShowSpecialDayActivity.class, new Intent(app(), ShowSpecialDayActivity.class)
				.putExtra("special_day_id", monthly.getId())).findView(android.R.id.content);
		assertEquals("距离理发还有", text(d, R.id.tv_title));
		assertEquals(days(next), text(d, R.id.tv_day));
		// Opening the detail on a monthly day rolls it forward and saves it, just as the list
		// does.
		assertEquals(next, timer(monthly));
		assertEquals("目标日:" + new SimpleDateFormat("yyyy-MM-dd E").format(next) + "  每月重复", text(d, R.id.tv_target_day));
	}

	/** The date wheel (no end date set) has every day of the month shown: December turned to this year, January opened on and turned to the last year. */
	@Test
	public void dateWheelHasWholeMonths() {
		UpdateSpecialDayActivity editor = start(UpdateSpecialDayActivity.class, new Intent(app(), UpdateSpecialDayActivity.class).putExtra("special_type", 1));
		// With no end date set, the date dialog's day wheel must hold every day of the month
		// shown.
		editor.findView(R.id.rl_date).performClick();
		Dialog dates = dialog();
		WheelView month = dates.findViewById(R.id.month);
		turn(month, -1);
		turnTo(month, 11);
		// After the month wheel moves to December, turning the day wheel 31 steps must still land
		// on the 31st.
		turn(dates.findViewById(R.id.day), 31);
		dates.findViewById(R.id.btn_datetime_sure).performClick();
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) + "-12-31", text(editor.findView(android.R.id.content), R.id.tv_date));
		View view = ResourceHelper.loadLayout(editor, R.layout.dialog_timepicker);
		// A WheelMain is built directly on a loaded layout to test setTime, which takes a
		// zero-based month, away from the editor.
		WheelMain wheels = new WheelMain(editor, view);
		wheels.setTime(2026, 0, 31);
		assertEquals(31, wheels.getDay());
		// 73 steps on the year wheel move the year on from the one set. January keeps 31 days, so
		// the day stays at 31.
		turn(view.findViewById(R.id.year), 73);
		assertEquals("2099-1-31", wheels.getYear() + "-" + wheels.getMonth() + "-" + wheels.getDay());
	}

	/** Jan 31 monthly and Feb 29 yearly, rolled by the detail (first two) and the list: each falls on its month's last day. */
	@Test
	public void monthEndDaysRollToTheLastDayOfShorterMonths() {
		Calendar c = Calendar.getInstance();
		// The 31st of January of last year at midnight, which lies more than a month in the past.
		c.set(c.get(Calendar.YEAR) - 1, Calendar.JANUARY, 31, 0, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long jan31 = c.getTimeInMillis();
		// A February 29 of a leap year, which lies more than a year in the past.
		c.set(2020, Calendar.FEBRUARY, 29);
		long feb29 = c.getTimeInMillis();
		// Entries 0 and 2 repeat monthly from January 31, and 1 and 3 repeat yearly from February
		// 29. The first two are rolled by the detail screen and the rest by the list.
		SpecialDaysData[] d = { day("理发", jan31, 2), day("生日", feb29, 3), day("剪发", jan31, 2), day("周年", feb29, 3) };
		for (int i = 0; i < 2; i++) {
			View v = start(ShowSpecialDayActivity.class, new Intent(app(), ShowSpecialDayActivity.class)
					.putExtra("special_day_id", d[i].getId())).findView(android.R.id.content);
			assertEquals(days(timer(d[i])), text(v, R.id.tv_day));
		}
		openTab();
		for (int i = 0; i < 4; i++) {
			long t = timer(d[i]);
			c.setTimeInMillis(t);
			// Each rolled time must land on the last day of its month. For example, a monthly day
			// from the 31st falls on the 30th in a 30-day month.
			assertEquals(c.getActualMaximum(Calendar.DATE), c.get(Calendar.DATE));
			int n = Integer.parseInt(days(t));
			// The next time is at most one month ahead for a monthly day and one year ahead for a
			// yearly one. A yearly day stays in February.
			assertTrue(n >= 0 && n <= (i % 2 == 0 ? 31 : 366));
			assertTrue(i % 2 == 0 || c.get(Calendar.MONTH) == Calendar.FEBRUARY);
			assertTrue(rows(list()).contains("距离" + d[i].getSDD_Name() + "还有|" + n + "|天"));
		}
	}
}
