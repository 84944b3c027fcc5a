/*
 * Drives year, month and day wheels inside a caller-supplied view, keeping the number of days
 * consistent with the chosen month, leap years and an upper end date. Callers set END_YEAR,
 * end_month and end_day first, then call setTime, which turns on isLinked and builds the adapters
 * and change listeners in initDateTimePicker. When the year or month wheel changes, the listeners
 * swap the day adapter and pull the day, or the month, back into range. The getters turn wheel
 * indices back into calendar values. showHours is a separate mode that shows only hour and minute
 * wheels.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ralbetec.babybus.nursingplan.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.interfaces.setCustomView;

/**
 * 日期和时间级联选择器
 */
public class WheelMain {

	private View view;
	private WheelView wv_year;
	/**
	 * 从哪一年到哪一年
	 */
	private int START_YEAR = 1980;
	/**
	 * Last year on the year wheel; PickerDialog replaces it with the current year before building
	 * the picker.
	 */
	private int END_YEAR = 2099;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	public int screenheight = 0;
	/**
	 * Both change listeners do nothing unless this is true; it is set only by setTime, so calling
	 * initDateTimePicker directly leaves the wheels unlinked.
	 */
	private boolean isLinked;
	/**
	 * Both stay 0 until their wheel is scrolled, so each listener reads the other wheel itself.
	 */
	private int year_num;
	private int month_num;
	/**
	 * 1-based month and day of the end date; they limit the wheels only when END_YEAR is selected.
	 */
	private int end_month = 12;
	private int end_day = 30;
	private Context ctx;

	public WheelMain(Context context, View view) {
		super();
		this.view = view;
		this.ctx = context;
		setView(view);
		viewInit();
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	public int getEND_YEAR() {
		return END_YEAR;
	}

	public void setEND_YEAR(int eND_YEAR) {
		END_YEAR = eND_YEAR;
	}

	public int getEnd_month() {
		return end_month;
	}

	/***
	 * Set the end month;
	 * 
	 * @param end_month
	 */
	public void setEnd_month(int end_month) {
		// Takes Calendar's 0-based month and stores it 1-based; Calendar.MONTH 2 stores 3.
		this.end_month = end_month + 1;
	}

	public int getEnd_day() {
		return end_day;
	}

	/***
	 * Set the end day;
	 * 
	 * @param end_day
	 */
	public void setEnd_day(int end_day) {
		this.end_day = end_day;
	}

	public void viewInit() {
		// 年
		wv_year = (WheelView) view.findViewById(R.id.year);
		// 月
		wv_month = (WheelView) view.findViewById(R.id.month);
		// 日
		wv_day = (WheelView) view.findViewById(R.id.day);
		// 小时
		wv_hours = (WheelView) view.findViewById(R.id.hours);
		// 分钟
		wv_mins = (WheelView) view.findViewById(R.id.min);
	}

	/***
	 * 显示小时和分钟
	 * 
	 * @param hours
	 *            currentHours
	 * @param min
	 *            currentMins
	 */
	@SuppressWarnings("unchecked")
	public void showHours(int hours, int min) {
		// 年
		wv_year.setVisibility(View.GONE);
		// 月
		wv_month.setVisibility(View.GONE);
		// 日
		wv_day.setVisibility(View.GONE);
		// 小时
		wv_hours.setVisibility(View.VISIBLE);
		// 分钟
		wv_mins.setVisibility(View.VISIBLE);

		// The three-argument initAdapter starts at 0 here, so item index equals the hour or minute
		// and getHours/getMin return it unchanged.
		wv_hours.setViewAdapter(initAdapter(0, 23, "点"));
		wv_hours.setCyclic(true);
		wv_hours.setCurrentItem(hours);
		wv_mins.setViewAdapter(initAdapter(0, 59, "分"));
		wv_mins.setCyclic(true);
		wv_mins.setCurrentItem(min);
	}

	/**
	 * @Description: 设置日期并初始化日期选择器
	 */
	public void setTime(int year, int month, int day) {
		isLinked = true;
		initDateTimePicker(year, month, day);
	}

	@SuppressWarnings("unchecked")
	public void initDateTimePicker(int year, int month, int day) {
		// 年
		wv_year.setVisibility(View.VISIBLE);
		// 月
		wv_month.setVisibility(View.VISIBLE);
		// 日
		wv_day.setVisibility(View.VISIBLE);
		// 小时
		wv_hours.setVisibility(View.GONE);
		// 分钟
		wv_mins.setVisibility(View.GONE);
		// Months with 31 and 30 days, compared as strings against the 1-based month; any month in
		// neither list is treated as February.
		String months_big[] = { "1", "3", "5", "7", "8", "10", "12" };
		String months_little[] = { "4", "6", "9", "11" };
		final List<String> list_big = Arrays.asList(months_big);
		final List<String> list_little = Arrays.asList(months_little);

		// 设置控件的值
		wv_year.setViewAdapter(initAdapter(START_YEAR, END_YEAR, "年"));
		wv_year.setCyclic(false);
		// The year wheel index is the offset from START_YEAR; 1985 selects item 5, and getYear
		// adds the offset back.
		wv_year.setCurrentItem(year - START_YEAR);
		wv_year.setVisibleItems(5);
		wv_year.setInterpolator(new DecelerateInterpolator(1f));

		// Months are capped to end_month only in the end year, days to end_day only in its end
		// month; otherwise days follow the month and leap year.
		wv_month.setViewAdapter(initAdapter(year == END_YEAR ? end_month : 12, "月"));
		wv_month.setCyclic(false);
		wv_month.setCurrentItem(month);
		wv_month.setVisibleItems(5);

		wv_day.setCyclic(false);
		// GregorianCalendar takes the 0-based month here, so year 2000 with month 1 gives 29 days.
		int days = new GregorianCalendar(year, month, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
		wv_day.setViewAdapter(initAdapter(year == END_YEAR && month + 1 == end_month ? end_day : days, "日"));
		// Day adapters start at 1, so day d sits at item d - 1.
		wv_day.setCurrentItem(day - 1);
		wv_day.setVisibleItems(5);
		// 添加change事件
		OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (isLinked) {
					year_num = newValue + START_YEAR;
					if (year_num == END_YEAR) {
						// 到达结束年份时限制月和日的范围
						if (wv_month.getCurrentItem() + 1 == end_month) {
							wv_day.setViewAdapter(initAdapter(end_day, "日"));
							if (wv_day.getCurrentItem() > (end_day - 1)) {
								wv_day.setCurrentItem(end_day - 1);
							}
						} else if (wv_month.getCurrentItem() == 1) {
							// 二月的天数按结束年份是否闰年重新确定
							int feb_days = ((year_num % 4 == 0) && (year_num % 100 != 0)) || (year_num % 400 == 0) ? 29 : 28;
							wv_day.setViewAdapter(initAdapter(feb_days, "日"));
							if (wv_day.getCurrentItem() > (feb_days - 1)) {
								wv_day.setCurrentItem(feb_days - 1);
							}
						}
						// The month selection is clamped before the month adapter is cut to
						// end_month items.
						if (wv_month.getCurrentItem() > (end_month - 1)) {
							wv_month.setCurrentItem(end_month - 1);
						}
						wv_month
								.setViewAdapter(initAdapter(end_month, "月"));
					} else {
						wv_month
								.setViewAdapter(initAdapter(12, "月"));
						if (list_big.contains(String.valueOf(wv_month
								.getCurrentItem() + 1))) {
							wv_day.setViewAdapter(initAdapter(31, "日"));

						} else if (list_little.contains(String
								.valueOf(wv_month.getCurrentItem() + 1))) {
							wv_day.setViewAdapter(initAdapter(30, "日"));
						} else {
							// 闰年
							if (((year_num % 4 == 0) && (year_num % 100 != 0))
									|| (year_num % 400 == 0)) {
								wv_day.setViewAdapter(initAdapter(29, "日"));
								// Items past the last valid day drop to it: 29 (item 28) in a leap
								// year, otherwise 28 (item 27).
								if ((wv_day.getCurrentItem()) == 29
										|| (wv_day.getCurrentItem()) == 30) {
									wv_day.setCurrentItem(28);
								}
							} else {
								wv_day.setViewAdapter(initAdapter(28, "日"));
								if ((wv_day.getCurrentItem()) > 27) {
									wv_day.setCurrentItem(27);
								}
							}
						}

					}
				}
			}
		};
		OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				if (isLinked) {
					month_num = newValue + 1;
					// 判断大小月及是否闰年,用来确定"日"的数据
					if (wv_year.getCurrentItem() + START_YEAR == END_YEAR
							&& month_num == end_month) {
						wv_day.setViewAdapter(initAdapter(end_day, "日"));
						if (wv_day.getCurrentItem() > (end_day - 1)) {
							wv_day.setCurrentItem(end_day - 1);
						}
					} else if (list_big.contains(String.valueOf(month_num))) {
						wv_day.setViewAdapter(initAdapter(31, "日"));

					} else if (list_little.contains(String.valueOf(month_num))) {
						wv_day.setViewAdapter(initAdapter(30, "日"));
						// A 30-day month moves a selected day 31 (item 30) back to day 30 (item
						// 29).
						if (wv_day.getCurrentItem() > 29) {
							wv_day.setCurrentItem(29);
						}
					} else {
						if (((wv_year.getCurrentItem() + START_YEAR) % 4 == 0)
								&& (wv_year.getCurrentItem() + START_YEAR)
										% 100 != 0
								|| (wv_year.getCurrentItem() + START_YEAR) % 400 == 0) {
							wv_day.setViewAdapter(initAdapter(29, "日"));
							if ((wv_day.getCurrentItem()) == 29
									|| (wv_day.getCurrentItem()) == 30) {
								wv_day.setCurrentItem(28);
							}
						} else {
							wv_day.setViewAdapter(initAdapter(28, "日"));
							if ((wv_day.getCurrentItem()) > 27) {
								wv_day.setCurrentItem(27);
							}
						}
					}
				}
			}
		};
		// Listeners are added after the initial setCurrentItem calls, so setting the start date
		// does not trigger them.
		wv_year.addChangingListener(wheelListener_year);
		wv_month.addChangingListener(wheelListener_month);
	}

	private NumericWheelAdapter initAdapter(int length) {
		return initAdapter(length, "");
	}

	private NumericWheelAdapter initAdapter(int length, String label) {
		// Month and day wheels start at 1 through this overload, so item i shows value i + 1.
		return initAdapter(1, length, label);
	}

	private NumericWheelAdapter initAdapter(int start, int length) {
		return initAdapter(start, length, "");
	}

	private NumericWheelAdapter initAdapter(int start, int length, String label) {
		// "%02d" pads the displayed numbers to two digits; getters return plain ints derived from
		// the index, not this text.
		NumericWheelAdapter numAdapter = new NumericWheelAdapter(ctx, start,
				length, "%02d", new setCustomView() {

					@Override
					public void setCustomTextView(View convertView,
							int itemTextResourceId, CharSequence text) {
						CustomTextView tv = (CustomTextView) convertView
								.findViewById(itemTextResourceId);
						tv.setText(text);
					}
				});
		numAdapter.setItemResource(R.layout.item_dialog_text);
		numAdapter.setItemTextResource(R.id.text);
		numAdapter.setLabel(label);
		return numAdapter;
	}

	public int getYear() {
		return wv_year.getCurrentItem() + START_YEAR;
	}

	public int getMonth() {
		// Converts the 0-based item back to a 1-based month; item 0 is month 1.
		return wv_month.getCurrentItem() + 1;
	}

	public int getDay() {
		return wv_day.getCurrentItem() + 1;
	}

	public int getHours() {
		return wv_hours.getCurrentItem();
	}

	public int getMin() {
		return wv_mins.getCurrentItem();
	}

}
