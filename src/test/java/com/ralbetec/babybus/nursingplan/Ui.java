package com.ralbetec.babybus.nursingplan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Small shared test steps: run the looper, read texts, turn a wheel as a finger does. */
final class Ui {

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle(0);
	}

	static void click(Activity activity, int id) {
		click(activity.getWindow().getDecorView(), id);
	}

	/** Drags a vertical wheel by n items (n > 0: up, to the next items). */
	static void drag(View wheel, int n) {
		float y = 2000, to = y - n * Math.round(36 * wheel.getResources().getDisplayMetrics().density);
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, to, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 10, to, 0));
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
}
