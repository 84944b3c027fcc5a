/*
 * Checks which alarms a boot-completed broadcast sets up again from the plan stored in
 * preferences. Each test first writes the plan keys, then calls boot(), which sends the broadcast,
 * calls idle(0) and reads back every alarm the shadow alarm manager holds. The three tests cover a
 * feeding alarm whose time has already passed, one that is still ahead, the two special-day
 * reminders, and plans that must leave no feeding alarm. Preference values written earlier in a
 * test remain in place for each later boot() in that test.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Intent;

import com.babaybus.android.fw.helper.PreferencesHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RebootReceiverTest {
	/**
	 * The same instance whose alarm_time the app rewrites on boot, so a test can assert on it
	 * after boot() returns.
	 */
	private final PreferencesHelper prefs = PreferencesHelper.getInstance();

	/** Each alarm as "receiver code trigger interval". */
	private static List<String> boot() {
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		List<String> found = new ArrayList<>();
		// Every alarm must be RTC_WAKEUP. The string joins five values: the receiver's short class
		// name, the PendingIntent request code, the trigger time, the repeat interval, and the
		// requestCode extra (0 when absent). This lets one assertEquals check all five at once.
		for (ScheduledAlarm a : shadowOf(alarms()).getScheduledAlarms()) {
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
			Intent i = shadowOf(a.operation).getSavedIntent();
			found.add(i.getComponent().getShortClassName() + " " + shadowOf(a.operation).getRequestCode() + " "
					+ a.triggerAtTime + " " + a.interval + " " + i.getIntExtra("requestCode", 0));
		}
		return found;
	}

	/** The feeding alarm catches up by whole intervals; both special-day reminders are set. */
	@Test
	public void bootSetsTheAlarmsAgain() {
		long now = System.currentTimeMillis();
		// alarm_time is 7 H plus one minute in the past, with a 3 H interval. Adding whole
		// intervals until it passes now gives -7H - 60000 + 3 × 3H, which is now + 2H - 60000.
		prefs.putLong("alarm_time", now - 7 * H - 60000);
		prefs.putLong("alarm_interval", 3 * H);
		long special = now + 72 * H;
		prefs.putLong("special_alarm_time", special);
		List<String> alarms = boot();
		// The caught-up time must be both written back to alarm_time and scheduled as the
		// repeating AlarmReceiver alarm.
		long next = now + 2 * H - 60000;
		assertEquals(next, prefs.getLong("alarm_time"));
		assertEquals(3, alarms.size());
		assertEquals(".receiver.AlarmReceiver 2 " + next + " " + 3 * H + " 0", alarms.get(0));
		// The special day gives two one-shot SpecialReceiver alarms: code 1 at 4 H before
		// special_alarm_time and code 2 at 10 H after it.
		assertEquals(".receiver.SpecialReceiver 1 " + (special - 4 * H) + " 0 1", alarms.get(1));
		assertEquals(".receiver.SpecialReceiver 2 " + (special + 10 * H) + " 0 2", alarms.get(2));
	}

	/** A reminder time already past is skipped; a future feeding alarm is kept as it is. */
	@Test
	public void pastReminderSkippedAndFutureAlarmKept() {
		long now = System.currentTimeMillis();
		prefs.putLong("alarm_time", now + H);
		prefs.putLong("alarm_interval", 3 * H);
		// With the special day only 2 H ahead, the code 1 reminder (2 H - 4 H) would already be
		// past. Only code 2, at now + 12 H, is expected.
		prefs.putLong("special_alarm_time", now + 2 * H);
		List<String> alarms = boot();
		assertEquals(now + H, prefs.getLong("alarm_time"));
		assertEquals(2, alarms.size());
		assertEquals(".receiver.AlarmReceiver 2 " + (now + H) + " " + 3 * H + " 0", alarms.get(0));
		assertEquals(".receiver.SpecialReceiver 2 " + (now + 12 * H) + " 0 2", alarms.get(1));
	}

	/** No plan, a used one-shot plan or a paused plan: no feeding alarm after a reboot. */
	@Test
	public void noFeedingAlarmWithoutALivePlan() {
		// With no plan stored, nothing is scheduled. Because boot() reads every scheduled alarm,
		// the later zero counts show that nothing was added at all.
		assertEquals(0, boot().size());
		prefs.putLong("alarm_time", System.currentTimeMillis() + H);
		prefs.putLong("alarm_interval", 3 * H);
		// A plan marked alarm_already gives no feeding alarm, even though its time is still ahead.
		prefs.putBoolean("alarm_already", true);
		assertEquals(0, boot().size());
		// alarm_continue and alarm_reset are added on top of alarm_already, and still no alarm is
		// set.
		prefs.putBoolean("alarm_continue", true);
		prefs.putBoolean("alarm_reset", true);
		assertEquals(0, boot().size());
	}
}
