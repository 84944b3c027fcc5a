/*
 * Checks the home screen's feeding countdown: its label, its hour, minute and second texts, and
 * the pause and feed buttons that stop and restart the alarm. homeWithAlarm seeds a repeating plan
 * (continue and night on, interval 3 * H) with a given alarm time and opens the home screen. clock
 * joins the three number texts so one assertion can check them. Pausing stores the time left and
 * cancels the scheduled alarm, and the feed button then schedules a new alarm from that stored
 * time. Times are compared within windows read before and after each click, because real time
 * passes during the test.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
	private final PreferencesHelper prefs = PreferencesHelper.getInstance();
	/**
	 * The alarm manager's shadow, taken once per test instance so every scheduled or cancelled
	 * alarm can be read back.
	 */
	private final ShadowAlarmManager alarms = shadowOf(alarms());

	@After
	public void tearDown() {
		reset();
	}

	private HomeActivity homeWithAlarm(long alarmTime) {
		prefs.putBoolean("alarm_continue", true);
		prefs.putBoolean("alarm_night", true);
		prefs.putLong("alarm_interval", 3 * H);
		prefs.putLong("alarm_time", alarmTime);
		return home();
	}

	private static String clock(HomeActivity home) {
		// Joined as "HH:MM:SS"; with no alarm, each part reads "-", giving "-:-:-".
		return text(home, R.id.tv_hours) + ":" + text(home, R.id.tv_minutes) + ":" + text(home, R.id.tv_seconds);
	}

	/** The countdown; pause keeps the time left and cancels the alarm; feed resumes it. */
	@Test
	public void pauseKeepsTheTimeLeftAndFeedResumes() {
		// The alarm is 2 * H plus 5 minutes 30 seconds ahead, so the first display must read 02:05
		// with seconds at 30 or a little less; the regex allows 00 to 39.
		long alarmTime = System.currentTimeMillis() + 2 * H + 5 * 60000 + 30000;
		HomeActivity home = homeWithAlarm(alarmTime);
		assertEquals("距离喂奶时间【" + String.format("%tR", alarmTime) + "】剩余", text(home, R.id.tv_time_surplus));
		assertTrue(clock(home).matches("02:05:[0-3]\\d"));

		click(home, R.id.tv_pause);
		assertTrue(prefs.getBoolean("alarm_reset"));
		assertFalse(prefs.getBoolean("alarm_timeout"));
		// alarm_count_time holds the hours, minutes and seconds left as a long[3].
		long[] left = (long[]) prefs.getObject("alarm_count_time");
		// 2*3600 + 5*60 + 30 = 7530 seconds, with a tolerance of 5 seconds for the time spent
		// since launch.
		assertEquals(2 * 3600 + 5 * 60 + 30, left[0] * 3600 + left[1] * 60 + left[2], 5);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		// Lets two seconds of scheduled work run so the paused texts replace the countdown.
		idle(2000);
		assertEquals("闹钟暂停", text(home, R.id.tv_time_surplus));
		assertEquals("-:-:-", clock(home));
		assertEquals("继续提醒", text(home, R.id.bt_add));
		assertEquals(View.GONE, home.findViewById(R.id.tv_pause).getVisibility());

		long before = System.currentTimeMillis();
		click(home, R.id.bt_add);
		// The stored time left in milliseconds; for example, {2, 5, 28} gives 7528000.
		long ms = ((left[0] * 60 + left[1]) * 60 + left[2]) * 1000;
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The new trigger must fall between the two clock reads taken around the click, each
		// shifted by the stored remainder.
		assertTrue(alarm.triggerAtTime >= before + ms && alarm.triggerAtTime <= System.currentTimeMillis() + ms);
		assertEquals(3 * H, alarm.interval);
		assertFalse(prefs.getBoolean("alarm_reset"));
		assertEquals("喂奶", text(home, R.id.bt_add));
		assertEquals(View.VISIBLE, home.findViewById(R.id.tv_pause).getVisibility());
		assertTrue(text(home, R.id.tv_time_surplus).endsWith("剩余"));
		assertTrue(clock(home).startsWith("02:05:"));
	}

	/** The three texts, updated each second; pausing after the alarm time resumes one interval on. */
	@Test
	public void countdownTextsAndTimeout() throws Exception {
		HomeActivity home = home();
		assertEquals("暂无提醒", text(home, R.id.tv_time_surplus));
		assertEquals("-:-:-", clock(home));
		assertEquals(View.GONE, home.findViewById(R.id.tv_pause).getVisibility());

		// Five seconds past the alarm time gives one fixed label, while a full minute past
		// switches the label to its timeout suffix and the clock counts upward from the alarm
		// time.
		home = homeWithAlarm(System.currentTimeMillis() - 5000);
		assertEquals("喂奶时间到了", text(home, R.id.tv_time_surplus));
		home = homeWithAlarm(System.currentTimeMillis() - 60000);
		assertTrue(text(home, R.id.tv_time_surplus).endsWith("】超时"));
		String shown = clock(home);
		assertTrue(shown.matches("00:01:0\\d"));
		Thread.sleep(1000);
		idle(1000);
		// After one real second, the seconds text has grown by about one; the tolerance allows for
		// a tick falling between readings.
		assertEquals(Integer.parseInt(shown.substring(6)) + 1, Integer.parseInt(text(home, R.id.tv_seconds)), 1);
		assertFalse(shown.equals(clock(home)));

		click(home, R.id.tv_pause);
		assertTrue(prefs.getBoolean("alarm_timeout"));
		long before = System.currentTimeMillis();
		click(home, R.id.bt_add);
		long trigger = alarms.getNextScheduledAlarm().triggerAtTime;
		// Pausing after the alarm time set alarm_timeout, so resuming schedules one full interval
		// from the click instead of a stored remainder.
		assertTrue(trigger >= before + 3 * H && trigger <= System.currentTimeMillis() + 3 * H);
		// A relaunch shows the resumed target, not the old one timed out.
		assertEquals("距离喂奶时间【" + String.format("%tR", trigger) + "】剩余", text(home(), R.id.tv_time_surplus));
	}

	/** A repeating plan with a 00:00 interval: the feed button opens the record picker and keeps the target. */
	@Test
	public void zeroIntervalFeedKeepsTheTarget() {
		// alarm_interval is not seeded, so this repeating plan has no interval.
		atHour(23);
		long alarmTime = System.currentTimeMillis() - H;
		prefs.putBoolean("alarm_continue", true);
		prefs.putLong("alarm_time", alarmTime);
		HomeActivity home = home();
		click(home, R.id.bt_add);
		assertTrue(dialog().isShowing());
		// The click leaves the stored alarm time untouched.
		assertEquals(alarmTime, prefs.getLong("alarm_time"));
	}
}
