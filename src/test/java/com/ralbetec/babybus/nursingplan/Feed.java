package com.ralbetec.babybus.nursingplan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Shared steps of the feeding tests: home screens, taps, wheels, the clock's hour. */
final class Feed {
	static final long H = 3600000L;
	private static final TimeZone ZONE = TimeZone.getDefault();
	private static final List<ActivityController<HomeActivity>> HOMES = new ArrayList<>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Builds and resumes a home screen; every ringtone plays, as on a device. */
	static HomeActivity home(Intent intent) {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		HOMES.add(c);
		idle(0);
		return c.get();
	}

	static HomeActivity home() {
		return home(new Intent(app(), HomeActivity.class));
	}

	/** Ends the screens left open and restores the time zone. */
	static void reset() {
		for (ActivityController<HomeActivity> c : HOMES) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		HOMES.clear();
		HomeActivity.is_contact = false;
		TimeZone.setDefault(ZONE);
	}

	/** Sets the default time zone so that the local hour is now {@code hour}. */
	static void atHour(int hour) {
		long utcHour = System.currentTimeMillis() / H % 24;
		long offset = ((hour - utcHour + 12) % 24 + 24) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static View click(View root, int id) {
		View v = root.findViewById(id);
		v.performClick();
		idle(0);
		return v;
	}

	static View click(Activity a, int id) {
		return click(a.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	static View root(Dialog d) {
		return d.getWindow().getDecorView();
	}

	/** Drags the wheel {@code id} by {@code items} rows: up for the next ones. */
	static void turn(View root, int id, int items) {
		View wheel = root.findViewById(id);
		float size = Math.round(36 * wheel.getResources().getDisplayMetrics().density);
		float y = -(items * size + Math.signum(items) * size / 2);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, y, 0));
		idle(0);
	}

	static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}
}
