/*
 * Drives the record tab of HomeActivity under Robolectric. Tests store NurseData feedings, open
 * the tab, turn the month wheel, and compare the list rows and the totals strip with the stored
 * data, including after swipe deletes. trackCursors swaps in a cursor factory on the database so
 * every query cursor can be checked for closing. The second test shows that the list comes from
 * the cached record_data preference until record_change is set. tearDown destroys the controller
 * that openTab built, so every test must call openTab.
 */
package com.ralbetec.babybus.nursingplan;

import static com.ralbetec.babybus.nursingplan.Ui.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;

import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.bean.NurseData;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;

import kankan.wheel.widget.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/** The record tab, a month's feedings by day with totals. */
@RunWith(RobolectricTestRunner.class)
public class RecordTabTest {
	private final PreferencesHelper prefs = PreferencesHelper.getInstance();
	/**
	 * Kept so tearDown can take the activity through pause, stop and destroy.
	 */
	private ActivityController<HomeActivity> home;
	private HomeActivity act;
	private ListView list;
	/**
	 * Filled by the factory set in trackCursors and never cleared within a test, so openCursors
	 * counts across every query made so far.
	 */
	private final List<Cursor> cursors = new ArrayList<Cursor>();

	@After
	public void tearDown() {
		// home is null unless openTab ran, so each test must open the tab.
		home.pause().stop().destroy();
	}

	private void openTab() {
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		act = home.get();
		click(act, R.id.rb_record);
		list = act.findView(R.id.lv_record);
	}

	/**
	 * ND_Time is in seconds, as the current-time check in the second test shows. The assertTrue
	 * makes a failed insert stop the test here, not later in a row check.
	 */
	private static void feed(long seconds, int way, String amount) {
		NurseData d = new NurseData();
		d.setND_Time(seconds);
		d.setND_way(way);
		d.setND_amount(amount);
		assertTrue(d.save());
	}

	/** Keeps every cursor the database hands out, to check that each is closed. */
	private void trackCursors() throws Exception {
		// Writes the private mCursorFactory field by reflection, so the database's later queries
		// build cursors through this factory. It must run before openTab for the tab's first query
		// to be tracked. The factory returns a plain SQLiteCursor, so query results are unchanged.
		Field f = SQLiteDatabase.class.getDeclaredField("mCursorFactory");
		f.setAccessible(true);
		f.set(Connector.getDatabase(), (SQLiteDatabase.CursorFactory) (db, driver, table, query) -> {
			Cursor c = new SQLiteCursor(driver, table, query);
			cursors.add(c);
			return c;
		});
	}

	private int openCursors() {
		int n = 0;
		for (Cursor c : cursors) {
			n += c.isClosed() ? 0 : 1;
		}
		return n;
	}

	/** tv_days | tv_gap | tv_num | left | right | bottle */
	private String totals() {
		// Reads tv_top from each of the three included blocks, then the left, right and bottle
		// counts, and joins all six with '|' in the order of the header comment.
		StringBuilder b = new StringBuilder();
		for (int id : new int[] { R.id.include_record_days, R.id.include_record_gap, R.id.include_record_num }) {
			b.append(text(act.findView(id), R.id.tv_top)).append('|');
		}
		return b + text(act, R.id.tv_left_nurse) + "|" + text(act, R.id.tv_right_nurse) + "|" + text(act, R.id.tv_bottle);
	}

	@Test
	public void monthShowsFeedingsByDayWithTotalsAndDeletesRowsAndDays() throws Exception {
		// Way 3 is shown as bottle, way 0 as left, and way 2 as both sides. These three feedings
		// fall on two days of the same month.
		feed(CommonMethod.convert2long("2026-12-03 09:05", "yyyy-MM-dd HH:mm"), 3, "120ml");
		feed(CommonMethod.convert2long("2026-12-03 13:00", "yyyy-MM-dd HH:mm"), 0, "15分");
		feed(CommonMethod.convert2long("2026-12-05 08:00", "yyyy-MM-dd HH:mm"), 2, "10分");
		// record_year lists the years that have records, and record_change makes the tab query the
		// database instead of using its cached rows.
		prefs.putObject("record_year", new TreeSet<Integer>(Arrays.asList(2026)));
		prefs.putBoolean("record_change", true);
		trackCursors();
		openTab();
		WheelView month = act.findView(R.id.whv_month);
		turnTo(month, 10); // November: nothing
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("0|0h|0|0次|0次|0次", totals());

		turn(month, 1); // December
		assertEquals(View.VISIBLE, list.getVisibility());
		List<String> rows = rows(list);
		// Each day contributes a header row followed by its feedings: one header and two feedings,
		// then one header and one feeding, for five rows.
		assertEquals(5, rows.size());
		assertTrue(rows.get(0), rows.get(0).matches("03/.+\\|共120ml\\|左1次\\|右0次"));
		assertEquals("09:05|奶瓶|120ml", rows.get(1));
		assertEquals("13:00|左边|15分", rows.get(2));
		assertTrue(rows.get(3), rows.get(3).matches("05/.+\\|共10分钟\\|左1次\\|右1次"));
		assertEquals("08:00|两边|10分", rows.get(4));
		// Left counts ways 0 and 2 (two feedings), right counts only way 2 (one), and bottle
		// counts way 3 (one). The day header for the first day likewise shows left 1 and right 0.
		assertEquals("2|16h|3|2次|1次|1次", totals());

		// Row 2 is the left-side feeding. After it goes, only the bottle feeding remains on its
		// day, so that day's header drops to left 0.
		swipeDelete(list, 2);
		rows = rows(list);
		assertEquals(4, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith("|共120ml|左0次|右0次"));
		assertEquals("2|24h|2|1次|1次|1次", totals());
		assertEquals(2, DataSupport.findAll(NurseData.class).size());
		// More than three cursors show that the open, the month turns and the delete all queried
		// the database.
		assertTrue(cursors.size() > 3);
		assertEquals(0, openCursors()); // every month query, on open, turn and delete, is closed

		// After the first delete, row 2 is the second day's header. Swiping it removes that day
		// and its feeding, leaving one header and one feeding.
		swipeDelete(list, 2); // the whole of 12/05
		assertEquals(2, rows(list).size());
		assertEquals("1|24h|1|0次|0次|1次", totals());
		assertEquals("120ml", DataSupport.findFirst(NurseData.class).getND_amount());
	}

	@Test
	public void addedFeedingShowsAtOnceAndTheListIsCachedUntilRecordsChange() {
		openTab();
		// The database starts empty, so the list is hidden.
		assertEquals(View.GONE, list.getVisibility());
		act.findView(R.id.iv_add).performClick();
		Dialog picker = dialog();
		turn(picker.findViewById(R.id.wl_what), 1); // 两边 -> 奶瓶: the amount jumps to 100ml
		// After the way change sets 100ml, two steps on the amount wheel reach the stored 120ml.
		turn(picker.findViewById(R.id.wl_amount), 2);
		picker.findViewById(R.id.bt_save).performClick();
		assertFalse(picker.isShowing());

		NurseData saved = DataSupport.findFirst(NurseData.class);
		assertEquals(3, saved.getND_way());
		assertEquals("120ml", saved.getND_amount());
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - saved.getND_Time()) < 120);
		// Saving also records the current year in record_year.
		assertEquals(new TreeSet<Integer>(Arrays.asList(Calendar.getInstance().get(Calendar.YEAR))),
				prefs.getObject("record_year"));
		List<String> rows = rows(list);
		assertEquals(2, rows.size());
		assertTrue(rows.get(1), rows.get(1).endsWith("|奶瓶|120ml"));
		assertEquals("1|24h|1|0次|0次|1次", totals());
		// Showing the tab clears record_change and caches two rows (header and feeding) in
		// record_data.
		assertFalse(prefs.getBoolean("record_change"));
		assertEquals(2, ((List<?>) prefs.getObject("record_data")).size());

		// This insert skips the app, so record_change stays false. Switching tabs away and back
		// still shows the two cached rows, until the flag is set by hand and the tab reloads three
		// rows.
		feed(saved.getND_Time(), 0, "5分"); // stored behind the app's back: record_change stays false
		click(act, R.id.rb_nursing);
		click(act, R.id.rb_record);
		assertEquals(2, rows(list).size());
		prefs.putBoolean("record_change", true);
		click(act, R.id.rb_nursing);
		click(act, R.id.rb_record);
		assertEquals(3, rows(list).size());
		assertEquals("1|12h|2|1次|0次|1次", totals());
	}
}
