/*
 * Drives the alarm settings dialog on the home screen and checks what saving it leaves behind:
 * stored preferences, the alarm scheduled with AlarmManager, and the countdown texts on the home
 * screen. Each test seeds preferences, opens the home screen, and walks the dialog's rows
 * (interval wheel, start time wheel, ringtone picker) before pressing save. The first test sets
 * every value by hand and expects a repeating alarm. The second only reads stored values back and
 * expects a one-shot alarm. tearDown runs reset after every test.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.kyleduo.switchbutton.SwitchButton;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.receiver.AlarmReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AlarmSettingsTest {
	/**
	 * Preferences the tests seed before launching screens and read back to check what the app
	 * stored.
	 */
	private final PreferencesHelper prefs = PreferencesHelper.getInstance();

	@After
	public void tearDown() {
		reset();
	}

	/** A start time earlier than now is set for tomorrow, and the countdown counts to it. */
	@Test
	public void savesTheAlarmFromTheSettingsDialog() {
		atHour(12);
		prefs.putBoolean("alarm_continue", true);
		prefs.putBoolean("alarm_night", true);
		HomeActivity home = home();
		click(home, R.id.iv_add_alarm);
		Dialog settings = dialog();
		View s = root(settings);
		// Both switches match the true values seeded just above, so the dialog loads them from
		// preferences when it opens.
		assertTrue(((SwitchButton) s.findViewById(R.id.sb_continue)).isChecked());
		assertTrue(((SwitchButton) s.findViewById(R.id.sb_is_night)).isChecked());

		click(s, R.id.in_interval);
		View wheels = root(dialog());
		turn(wheels.findViewById(R.id.hours), 3);
		click(wheels, R.id.btn_datetime_sure);
		// Three steps up on the hour wheel give an interval shown as "03:00", which is later
		// stored as 3 * H.
		assertEquals("03:00", text(s.findViewById(R.id.in_interval), R.id.tv_right));

		long now = System.currentTimeMillis();
		// Expected start: now truncated to the whole minute, moved back one hour step for the hour
		// wheel turned by -1, then a day on because that time has already passed.
		long start = now - now % 60000 - H + 24 * H;
		click(s, R.id.in_time);
		wheels = root(dialog());
		turn(wheels.findViewById(R.id.hours), -1);
		click(wheels, R.id.btn_datetime_sure);
		// %tR formats the millisecond time as 24-hour HH:MM in the default zone, which is the form
		// the dialog row shows.
		String hhmm = String.format("%tR", start);
		assertEquals(hhmm, text(s.findViewById(R.id.in_time), R.id.tv_right));

		click(s, R.id.in_ring);
		Intent picker = shadowOf(home).getNextStartedActivity();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
		Uri tone = Uri.parse("file:///sdcard/Ringtones/Lullaby.ogg");
		shadowOf(home).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
		// The picked URI is stored as soon as the picker answers, before save is pressed, and the
		// row shows only the file's name.
		assertEquals(tone.toString(), prefs.getString("alarm_ringtone"));
		assertEquals("Lullaby.ogg", text(s.findViewById(R.id.in_ring), R.id.tv_right));

		click(s, R.id.bt_alarm_save);
		assertFalse(settings.isShowing());
		assertEquals(start, prefs.getLong("alarm_time"));
		assertEquals(3 * H, prefs.getLong("alarm_interval"));
		assertTrue(prefs.getBoolean("alarm_continue") && prefs.getBoolean("alarm_night"));
		// Saving a plan leaves alarm_reset false; the pause button sets this flag in the countdown
		// tests.
		assertFalse(prefs.getBoolean("alarm_reset"));
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(start, alarm.triggerAtTime);
		// A non-zero interval on the scheduled alarm means it repeats, which matches the continue
		// switch seeded on.
		assertEquals(3 * H, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Whole seconds left, split the way the home screen shows them: hours are left / 3600 and
		// minutes are left / 60 % 60. For example, 82770 seconds shows 22 and 59.
		long left = start / 1000 - System.currentTimeMillis() / 1000;
		assertEquals("距离喂奶时间【" + hhmm + "】剩余", text(home, R.id.tv_time_surplus));
		assertEquals(String.format("%02d", left / 3600), text(home, R.id.tv_hours));
		assertEquals(String.format("%02d", left / 60 % 60), text(home, R.id.tv_minutes));
	}

	/** Stored interval and ringtone fill the dialog (getIntervalInt/getIntervalLong); repeat off sets a one-shot alarm. */
	@Test
	public void oneShotAlarmFromStoredSettings() {
		atHour(12);
		// 12600000 ms is three and a half hours, which the interval row shows as "03:30".
		prefs.putLong("alarm_interval", 12600000);
		prefs.putString("alarm_ringtone", "file:///sdcard/Ringtones/Lullaby.ogg");
		HomeActivity home = home();
		click(home, R.id.iv_add_alarm);
		View s = root(dialog());
		// Neither switch is seeded here, so both come up off.
		assertFalse(((SwitchButton) s.findViewById(R.id.sb_continue)).isChecked());
		assertFalse(((SwitchButton) s.findViewById(R.id.sb_is_night)).isChecked());
		assertEquals("03:30", text(s.findViewById(R.id.in_interval), R.id.tv_right));
		assertEquals("Lullaby.ogg", text(s.findViewById(R.id.in_ring), R.id.tv_right));
		long now = System.currentTimeMillis();
		// With no stored start time, the dialog proposes now, truncated to the minute, plus the
		// stored interval.
		long start = now - now % 60000 + 12600000;
		assertEquals(String.format("%tR", start), text(s.findViewById(R.id.in_time), R.id.tv_right));

		click(s, R.id.bt_alarm_save);
		assertEquals(12600000, prefs.getLong("alarm_interval"));
		assertFalse(prefs.getBoolean("alarm_continue") || prefs.getBoolean("alarm_already"));
		ScheduledAlarm alarm = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(start, alarm.triggerAtTime);
		// Interval 0 on the scheduled alarm means a one-shot alarm, since the continue switch is
		// off.
		assertEquals(0, alarm.interval);
		assertEquals(start, prefs.getLong("alarm_time"));
		assertEquals(3 * H, CommonMethod.getIntervalLong(new String[] { "" }));
	}
}
