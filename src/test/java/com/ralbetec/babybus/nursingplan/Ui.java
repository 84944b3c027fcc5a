package com.ralbetec.babybus.nursingplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

import kankan.wheel.widget.WheelView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Shared test steps: the looper, taps, texts, wheels turned and rows swiped by touch, home screens, the clock's hour. */
final class Ui {
	static final long H = 3600000L;
	private static final TimeZone ZONE = TimeZone.getDefault();
	private static final List<ActivityController<HomeActivity>> HOMES = new ArrayList<>();

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static String str(int id) {
		return app().getString(id);
	}

	static AlarmManager alarms() {
		return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** The view tree of an activity or a dialog; a view is its own. */
	static View root(Object on) {
		return on instanceof Activity ? ((Activity) on).getWindow().getDecorView()
				: on instanceof Dialog ? ((Dialog) on).getWindow().getDecorView() : (View) on;
	}

	static void click(Object on, int id) {
		root(on).findViewById(id).performClick();
		idle(0);
	}

	static String text(Object on, int id) {
		return ((TextView) root(on).findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Drags a wheel by n items as a finger does: up (a horizontal wheel: left) for the next ones. */
	static void turn(View wheel, int n) {
		float d = n * Math.round(36 * wheel.getResources().getDisplayMetrics().density);
		boolean h = ((LinearLayout) wheel).getOrientation() == LinearLayout.HORIZONTAL;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			float at = 600 - (i == 0 ? 0 : d);
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], h ? at : 50, h ? 50 : at, 0));
		}
		idle(0);
	}

	static void turnTo(WheelView wheel, int index) {
		turn(wheel, index - wheel.getCurrentItem());
	}

	/** Drags a list's row leftwards as a finger does, checks that it stays open on its delete button, and taps that. */
	static void swipeDelete(ListView list, int position) {
		idle(0);
		assertFalse(list.isLayoutRequested()); // the rows stand where the finger lands
		View row = list.getChildAt(position - list.getFirstVisiblePosition()), delete = row.findViewById(R.id.rl_delete);
		float w = list.getWidth(), y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 4; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, actions[i], w * (0.9f - 0.4f * Math.min(i, 2)), y, 0));
		}
		idle(0);
		assertTrue(delete.getWidth() > 0);
		assertEquals(-delete.getWidth(), row.findViewWithTag("front").getTranslationX(), 0);
		Rect r = new Rect();
		delete.getDrawingRect(r);
		list.offsetDescendantRectToMyCoords(delete, r);
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
		idle(0);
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

	/** Leaves a home screen for another app and comes back to it. */
	static void leaveAndReturn(HomeActivity home) {
		for (ActivityController<HomeActivity> c : HOMES) {
			if (c.get() == home) {
				c.pause().stop().restart().resume();
			}
		}
		idle(0);
	}

	/** Ends the home screens left open and restores the time zone. */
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

	/** The one fragment whose view fills fl_fragment. */
	static Fragment shown(HomeActivity home, Class<?> type) {
		idle(0);
		FrameLayout frame = home.findView(R.id.fl_fragment);
		Fragment f = home.currentFragment;
		assertTrue(type.isInstance(f));
		assertEquals(1, frame.getChildCount());
		assertSame(f.getView(), frame.getChildAt(0));
		return f;
	}

	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The texts on each row's front (the part not slid away), joined by "|". */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder b = new StringBuilder();
			texts(row(list, i).findViewWithTag("front"), b);
			rows.add(b.substring(1));
		}
		return rows;
	}

	private static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			b.append('|').append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	/** Calls a JavaScript bridge method as the page would. */
	static Object call(Object bridge, String name, Object... args) throws Exception {
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
