package com.ralbetec.babybus.nursingplan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** What a user's hands do in these tests: drag wheels, read list rows, and the page's bridge calls. */
final class UiKit {

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags a wheel by n items (vertical: up = next; horizontal: left = next). */
	static void turn(View wheel, int n) {
		float d = n * Math.round(36 * wheel.getResources().getDisplayMetrics().density);
		boolean h = ((LinearLayout) wheel).getOrientation() == LinearLayout.HORIZONTAL;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			float off = i == 0 ? 0 : d;
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], h ? 600 - off : 50,
					h ? 50 : 600 - off, 0));
		}
		idle();
	}

	static void turnTo(kankan.wheel.widget.WheelView wheel, int index) {
		turn(wheel, index - wheel.getCurrentItem());
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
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
