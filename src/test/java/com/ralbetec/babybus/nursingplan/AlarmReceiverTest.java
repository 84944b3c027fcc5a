/*
 * Robolectric tests that send the AlarmReceiver broadcast and check where it leads. With the
 * screen unlocked it starts HomeActivity with alarm_key set. With the keyguard in restricted input
 * mode, or on the build brand the test sets, it posts notification 0 instead. At night it does
 * nothing unless alarm_night is on. The tests share the notification manager's shadow and the
 * queue of started activities, which started pops one intent at a time; screen helpers such as
 * home, click, dialog and idle come from the statically imported Ui class.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.widget.RadioButton;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.receiver.AlarmReceiver;
import com.ralbetec.babybus.nursingplan.widget.PickerDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
	private final NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
	private final ShadowNotificationManager notes = shadowOf(manager);

	@After
	public void tearDown() {
		// @After runs even when an assertion fails, so reset is called before every following
		// test.
		reset();
	}

	private static void fire() {
		app().sendBroadcast(new Intent(app(), AlarmReceiver.class));
		idle(0);
	}

	private static Intent started() {
		// getNextStartedActivity removes the intent it returns, so each call sees the next start,
		// and null means none is left.
		return shadowOf(app()).getNextStartedActivity();
	}

	/** The nursing tab rings, vibrates and asks 喂奶时间到，是否喂奶?; returns the question. */
	private static Dialog ringing(HomeActivity home) {
		// The alarm has to bring the nursing tab forward even when another tab was picked.
		assertTrue(((RadioButton) home.findViewById(R.id.rb_nursing)).isChecked());
		assertTrue(vibrating(home));
		Dialog ask = dialog();
		assertTrue(ask.isShowing());
		assertEquals("喂奶时间到，是否喂奶?", text(ask, R.id.tv_content));
		return ask;
	}

	private static boolean vibrating(HomeActivity home) {
		return shadowOf((Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/** Unlocked, the alarm opens home, whose nursing tab rings 3 s later; 是的 opens the record picker, whose save shows on the tab. */
	@Test
	public void unlockedScreenOpensHomeAndRings() {
		PreferencesHelper.getInstance().putBoolean("alarm_night", true);
		fire();
		Intent open = started();
		assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("alarm_key", false));
		HomeActivity home = home(open);
		// Picking the record tab first shows that the ring switches back to the nursing tab once 3
		// s have passed.
		click(home, R.id.rb_record);
		idle(3000);
		Dialog ask = ringing(home);
		click(ask, R.id.bt_confirm);
		assertFalse(ask.isShowing());
		assertFalse(vibrating(home));
		// Confirming closes the question, stops the vibration and opens the record picker.
		assertTrue(dialog() instanceof PickerDialog && dialog().isShowing());
		click(dialog(), R.id.bt_save);
		// Saving in the picker updates the last-time label on the nursing tab.
		assertTrue(text(home, R.id.tv_last_time).startsWith("上次"));
	}

	/** Locked screen or Xiaomi: notification 0, whose tap opens home ringing; 我知道 stops it. */
	@Test
	public void lockedScreenOrXiaomiNotifies() {
		PreferencesHelper.getInstance().putBoolean("alarm_night", true);
		// Makes inKeyguardRestrictedInputMode return true, which sends the alarm down the
		// notification path.
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		fire();
		assertNull(started());
		Notification note = notes.getNotification(0);
		assertEquals("喂奶计划", note.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("宝宝现在该喂奶了！！！", note.extras.getString(Notification.EXTRA_TEXT));
		Intent tap = shadowOf(note.contentIntent).getSavedIntent();
		assertTrue(tap.getBooleanExtra("alarm_xiaomi", false));
		HomeActivity home = home(tap);
		// Opening home from the notification's intent rings at once, with no 3 s wait.
		Dialog ask = ringing(home);
		click(ask, R.id.bt_cancel);
		assertFalse(ask.isShowing() || vibrating(home));
		// The latest dialog is still the question, so cancelling, unlike confirming, opens no
		// picker.
		assertTrue(dialog() == ask);
		// Answered: leaving the app and coming back does not ring again.
		leaveAndReturn(home);
		assertFalse(vibrating(home));
		assertTrue(dialog() == ask);

		// Cleared first so the size check below counts only the notification from the second fire.
		manager.cancelAll();
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(false);
		// With the keyguard unlocked again, the brand alone has to route the alarm to a
		// notification.
		ShadowBuild.setBrand("Xiaomi");
		fire();
		assertNull(started());
		assertEquals(1, notes.size());
	}

	/** Night is 22:00-07:59; then, with alarm_night off, the alarm does nothing. */
	@Test
	public void nightIsQuietUnlessTheNightSwitchIsOn() {
		int[] hours = {21, 22, 7, 8};
		for (int hour : hours) {
			atHour(hour);
			// Only 22 and 7 count as night, so the range starts at 22:00 and ends before 08:00.
			assertEquals(hour == 22 || hour == 7, CommonMethod.isNight());
		}
		atHour(23);
		// 23:00 is night and this test never sets alarm_night, so neither a screen nor a
		// notification may appear, even after 3 s.
		fire();
		idle(3000);
		assertNull(started());
		assertEquals(0, notes.size());
		atHour(12);
		fire();
		// At noon the same alarm opens home as usual.
		assertTrue(started().getBooleanExtra("alarm_key", false));
	}
}
