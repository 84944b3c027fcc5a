/*
 * Shows one month of nursing records from the nursedata table as a swipeable list, with each day's
 * rows placed under a summary row and month totals shown above. The year spinner and the month
 * wheel set defaultYear and defaultMonth. A change to either one, a delete in the adapter, or a
 * save reported by PickerDialog through saveNurseRecord reruns initRecordDatas. That method builds
 * a "year-MM" prefix and passes it to initTotalRecordDatas, which queries, counts and refills the
 * adapter. The list that was built is cached in preferences under RECORD_DATA, and RECORD_CHANGE
 * is then set to false. onResume queries again only when that flag is true or the cache is missing
 * or empty.
 */
package com.ralbetec.babybus.nursingplan.home.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;
import antistatic.spinnerwheel.interfaces.setCustomView;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.adapter.MultiItemTypeSupport;
import com.ralbetec.babybus.nursingplan.base.AppFragment;
import com.ralbetec.babybus.nursingplan.bean.NurseDataNew;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.adapter.RecordNewAdapter;
import com.ralbetec.babybus.nursingplan.interfaces.RecordInterface;
import com.ralbetec.babybus.nursingplan.interfaces.SaveNurseInterface;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;
import com.ralbetec.babybus.nursingplan.widget.PickerDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

/**
 * 成长记录
 */
public class RecordFragment extends AppFragment implements View.OnClickListener,
		SaveNurseInterface {
	// listView
	private SwipeListView lv_record;
	/**
	 * The list given to RecordNewAdapter when it is built; later refreshes go through the
	 * adapter's clear and addAll.
	 */
	private ArrayList<NurseDataNew> recordData;
	private RecordNewAdapter recordAdapter;
	private MultiItemTypeSupport<NurseDataNew> multiItemTypeSupport;

	// 滚轮
	private int defaultMonth;
	/**
	 * Wheel positions 0-11 are the zero-based month indexes stored in defaultMonth.
	 */
	private AbstractWheel aw_month;

	// spinner - year
	private Spinner spinner;
	/**
	 * Year labels for the spinner. They stay empty when no RECORD_YEAR set was stored, and then
	 * the spinner has no item to select.
	 */
	private List<String> yearList;
	private ArrayAdapter spinnerAdapter;
	/**
	 * The year part of the query prefix. It starts as the current year and is replaced by each
	 * spinner selection.
	 */
	private String defaultYear;

	// 总记录item
	private ImageView iv_add;
	private TextView tv_days;
	private TextView tv_gap;
	private TextView tv_num;
	private CustomTextView tv_bottle;
	private CustomTextView tv_left_nurse;
	private CustomTextView tv_right_nurse;

	/**
	 * Set by a cast in onCreate, so this fragment can only be hosted by HomeActivity; any other
	 * host throws ClassCastException.
	 */
	private HomeActivity act;
	private PickerDialog pickerDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_record);
		act = (HomeActivity) getActivity();
		initializationData();
	}

	@Override
	protected void initViews() {
		init();
		initTopMonth();
		initTotalRecordViews();
		// The spinner's selection may report at once (Robolectric does) and re-queries, so it is
		// set last, once the wheel, the totals and the adapter exist.
		initYears();
	}

	private void init() {
		lv_record = findView(R.id.lv_record);
		spinner = findView(R.id.spinner);
		tv_bottle = findView(R.id.tv_bottle);
		tv_left_nurse = findView(R.id.tv_left_nurse);
		tv_right_nurse = findView(R.id.tv_right_nurse);
		yearList = new ArrayList<String>();
		recordData = new ArrayList<NurseDataNew>();

		// 获得当前月份的value
		defaultMonth = Integer.parseInt(DateHelper.long2DateString(
				System.currentTimeMillis(), "MM")) - 1;
		// defaultMonth is zero-based. For "MM" = "03", it stores 2 to match the wheel position.
		defaultYear = CommonMethod.getCurrentYear();

		// 初始化
		initYearData();
		initMultiItemType();
		recordAdapter = new RecordNewAdapter(act, recordData,
				multiItemTypeSupport, new RecordInterface() {

					@Override
					public void delete(int position) {
						// The row is removed from the adapter first, then the month is queried
						// again so that the day summaries and the totals are rebuilt.
						recordAdapter.remove(position);
						initRecordDatas(defaultMonth);
					}
				});
		lv_record.setAdapter(recordAdapter);
		initSwipeListView();
	}

	/**
	 * 初始化 SwipeListView
	 */
	private void initSwipeListView() {
		lv_record.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
				lv_record.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
				lv_record.closeOpenedItems();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				lv_record.closeOpenedItems();
			}

			@Override
			public void onClickBackView(int position) {
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {

			}
		});
		// Opened rows reveal the back view from the left; the offset is the screen width minus
		// 100dp. For example, on a 1080px screen at 480 dpi, 100dp is 300px and the offset is
		// 780px.
		lv_record.setSwipeMode(3);
		lv_record.setSwipeActionLeft(0);
		lv_record.setOffsetLeft(DeviceHelper.getScreenWidth()
				- convertDpToPixel(100));
		lv_record.setOffsetRight(convertDpToPixel(0f));
		lv_record.setSwipeOpenOnLongPress(false);
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 160 dpi is the baseline density. For example, 100dp at densityDpi 320 gives 200px; the
		// cast to int drops any fraction.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	/**
	 * 初始化记录数据
	 */
	private void initRecord() {
		// When RECORD_CHANGE is true the month is always queried again; initTotalRecordDatas sets
		// the flag back to false.
		if (PreferencesHelper.getInstance().getBoolean(AppConstant.RECORD_CHANGE)) {
			// 显示数据
			initRecordDatas(defaultMonth);
		} else {
			recordData = (ArrayList<NurseDataNew>) PreferencesHelper
					.getInstance().getObject(AppConstant.RECORD_DATA);
			if (Helper.isNull(recordData) || recordData.isEmpty()) {
				recordData = new ArrayList<NurseDataNew>();
				initRecordDatas(defaultMonth);
			} else {
				// No query here; the adapter is only told to redraw.
				recordAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 偏好设置中保存的记录年份
	 */
	@SuppressWarnings("unchecked")
	private void initYearData() {
		// The spinner order follows the iteration order of the stored set.
		Set<Integer> yearSet = (Set<Integer>) PreferencesHelper.getInstance()
				.getObject(AppConstant.RECORD_YEAR);
		if (Helper.isNotNull(yearSet) && !yearSet.isEmpty()) {
			Iterator it = yearSet.iterator();
			if (Helper.isNull(yearList)) {
				yearList = new ArrayList<String>();
			} else {
				yearList.clear();
			}
			while (it.hasNext()) {
				yearList.add(it.next() + "");
			}
		} else {
			// A missing or empty set leaves yearList as it was, which is empty on first setup.
			return;
		}
	}

	/**
	 * 初始化年spinner
	 */
	private void initYears() {
		spinnerAdapter = new ArrayAdapter(act, R.layout.item_spinner_item,
				R.id.tv_spinner_top, yearList);
		spinnerAdapter.setDropDownViewResource(R.layout.item_spinner_item);
		spinner.setAdapter(spinnerAdapter);
		spinner.setOnItemSelectedListener(new SpinnerSelectedListener());
		// Only a single year disables the spinner; an empty list stays clickable.
		if (yearList.size() == 1) {
			spinner.setClickable(false);
		} else {
			spinner.setClickable(true);
		}
		// The current year is preferred and the first entry is the fallback. With an empty list
		// nothing is selected, so the spinner starts no query.
		if (yearList.contains(defaultYear)) {
			spinner.setSelection(yearList.indexOf(defaultYear));
		} else {
			if (!yearList.isEmpty()) {
				spinner.setSelection(0);
			}
		}
	}

	@Override
	protected void reload() {
		super.reload();
	}

	/**
	 * 选中月份并刷新记录
	 * 
	 * @param selectPosition
	 */
	private void initRecordData(final int selectPosition) {
		// Moves the wheel to the month before querying. A year change calls this with the month
		// unchanged.
		aw_month.setCurrentItem(selectPosition);
		initRecordDatas(selectPosition);
	}

	/**
	 * 显示记录
	 */
	@Override
	public void onResume() {
		super.onResume();
		initRecord();

	}

	/**
	 * 初始化上部月份滚轮
	 */
	private void initTopMonth() {
		aw_month = findView(R.id.whv_month);
		// 为wheel添加adapter
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(act,
				act.getResources().getStringArray(R.array.array_month),
				new setCustomView() {
					@Override
					public void setCustomTextView(View vi,
							int itemTextResourceId, CharSequence item) {
						CustomTextView tv = (CustomTextView) vi
								.findViewById(itemTextResourceId);
						tv.setText(item);
					}
				});
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		aw_month.setViewAdapter(adapter);
		// The wheel opens on the current month, the same value used for the first query.
		aw_month.setCurrentItem(defaultMonth);
		aw_month.setInterpolator(new DecelerateInterpolator());
		aw_month.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			@Override
			public void onScrollingFinished(AbstractWheel wheel) {
				// The query runs only once scrolling stops, not for each item passed while
				// scrolling.
				defaultMonth = wheel.getCurrentItem();
				initRecordDatas(defaultMonth);
			}
		});
	}

	/**
	 * 月份变化，日记录变化
	 * 
	 * @param currentItem
	 */
	private void initRecordDatas(int currentItem) {
		// Wheel positions are zero-based, so position 2 becomes "03" and the prefix becomes
		// defaultYear followed by "-03".
		String monthStr = String.format("%02d", currentItem + 1);
		initTotalRecordDatas(defaultYear + "-" + monthStr);
	}

	/**
	 * 初始化总记录页面
	 */
	private void initTotalRecordViews() {
		View days_view = findView(R.id.include_record_days);
		View gap_view = findView(R.id.include_record_gap);
		View num_view = findView(R.id.include_record_num);

		// 添加按钮
		iv_add = findView(R.id.iv_add);
		iv_add.setOnClickListener(this);

		// 次数部分
		TextView tv_record_num = (TextView) num_view
				.findViewById(R.id.tv_bottom);
		tv_num = (TextView) num_view.findViewById(R.id.tv_top);
		tv_record_num.setText(R.string.tv_record_num);

		// 间隔部分
		TextView tv_record_gap = (TextView) gap_view
				.findViewById(R.id.tv_bottom);
		tv_gap = (TextView) gap_view.findViewById(R.id.tv_top);
		tv_record_gap.setText(R.string.tv_record_gap);

		// 天数部分
		TextView tv_record_days = (TextView) days_view
				.findViewById(R.id.tv_bottom);
		tv_days = (TextView) days_view.findViewById(R.id.tv_top);
		tv_record_days.setText(R.string.tv_record_total);
	}

	/**
	 * 初始化总记录的数据
	 * 
	 */
	private void initTotalRecordDatas(String monthStr) {
		// 获得总的次数
		int currentTotal = 0;
		// 记录间隔
		int gapDays = 0;
		// 获取总的记录日期
		int totalDays = 0;
		int leftCount = 0;
		int rightCount = 0;
		int bottleCount = 0;

		System.out.println(System.currentTimeMillis() + "data start");
		// nd_time is read as Unix seconds and turned into local "YYYY-MM-DD HH:MM:SS" text, so the
		// prefix matches one month. Ordering by nd_time keeps each day's rows together. Columns
		// are read by position (0 id, 1 time, 2 way, 3 amount), so the table's column order
		// matters.
		Cursor cursor = DataSupport
				.findBySQL("select * from nursedata where datetime(nd_time,'unixepoch','localtime') like '"
						+ monthStr + "%' order by nd_time");

		System.out.println(System.currentTimeMillis() + "data start11");
		// The month total is the row count, and the list is hidden when there are no rows.
		if (Helper.isNotNull(cursor) && cursor.getCount() != 0) {
			currentTotal = cursor.getCount();
			// 显示控件
			lv_record.setVisibility(View.VISIBLE);
		} else {
			lv_record.setVisibility(View.GONE);
		}

		// 当天汇总条目插入的下标
		int summaryIndex = 0;
		// 当天的统计量
		int totalLeft = 0;
		int totalRight = 0;
		int totalAmount = 0;
		int totalTime = 0;
		ArrayList<NurseDataNew> newAddData = new ArrayList<NurseDataNew>();

		// Each day gets a summary row inserted before its own rows, at summaryIndex. For example, for
		// rows a, b on day 1 and c on day 2, the list ends as [S1, a, b, S2, c] and totalDays is
		// 2.
		if (cursor != null) {
			// 查询出来即0
			cursor.moveToPosition(0);
			// 下一组数据
			while (!cursor.isAfterLast()) {
				// 获取item
				NurseDataNew data = new NurseDataNew();
				// 获得id
				long id = cursor.getLong(0);
				// 获得时间
				long time = cursor.getLong(1);
				// 获得类型
				int way = cursor.getInt(2);
				// 获得时间或者数量
				String amount = cursor.getString(3);
				data.setND_amount(amount);
				data.setND_way(way);
				data.setND_Time(time);
				data.setId(id);
				// 获得天数
				int date = Integer.parseInt(DateHelper.changeTimeStamp(
						"dd", time));
				// 判断是否在同一天
				if (!newAddData.isEmpty()) {
					// 拿到上一个数据
					NurseDataNew beforeData = newAddData.get(newAddData.size() - 1);
					// Only the day of the month is compared; that is enough because the query
					// already limits the rows to one month.
					int beforeDate = Integer.parseInt(DateHelper
							.changeTimeStamp("dd",
									beforeData.getND_Time()));
					// When the day changes, the previous day's summary is inserted at
					// summaryIndex, ahead of that day's rows, using the previous row's time.
					if (date != beforeDate) {
						// 添加上次的护理条目数据
						newAddData.add(summaryIndex,
								setNurseData(totalLeft, totalRight, totalAmount,
										beforeData.getND_Time(), totalTime));
						// 下一组数据下标
						summaryIndex = newAddData.size();
						// 总共的天数加一
						totalDays++;
						// 重置当天统计
						totalLeft = 0;
						totalRight = 0;
						totalAmount = 0;
						totalTime = 0;
					}
				}

				newAddData.add(data);
				// 根据way相加次数
				if (way == 0) {
					totalLeft++;
					leftCount++;
				} else if (way == 1) {
					totalRight++;
					rightCount++;
				} else if (way == 2) {
					totalLeft++;
					totalRight++;
					leftCount++;
					rightCount++;
				} else {
					bottleCount++;
				}
				// 更改总量
				if (amount.endsWith("ml")) {
					totalAmount += Integer.parseInt(amount.subSequence(0,
							amount.length() - 2).toString());
				} else {
					totalTime += Integer.parseInt(amount.subSequence(0,
							amount.length() - 1).toString());
				}

				// 更新最后一条数据
				if (cursor.isLast() || cursor.getCount() == 1) {
					// 更新总的天数
					totalDays++;
					newAddData
							.add(summaryIndex, setNurseData(totalLeft, totalRight,
									totalAmount, time, totalTime));
				}
				// A single row is also the last row, so the increment above already gives 1; this
				// assignment keeps that value.
				if (cursor.getCount() == 1) {
					totalDays = 1;
				}
				// 下一条数据
				cursor.moveToNext();
			}
			cursor.close();
		}
		System.out.println(System.currentTimeMillis() + "data start1");
		// 显示次数
		tv_bottle.setText(bottleCount + "次");
		tv_left_nurse.setText(leftCount + "次");
		tv_right_nurse.setText(rightCount + "次");

		// 显示记录间隔
		if (currentTotal >= 1) {
			// Integer division, which truncates. For example, 3 days and 9 records give 3*HOUR/9.
			// With no rows it stays 0.
			gapDays = totalDays * AppConstant.HOUR / currentTotal;
		}

		// 刷新界面
		tv_days.setText(totalDays + "");
		tv_gap.setText(gapDays + "h");
		tv_num.setText(currentTotal + "");
		System.out.println(System.currentTimeMillis() + "data end");
		// The adapter is emptied and refilled, so the summary rows are rebuilt on every query.
		recordAdapter.clear();
		recordAdapter.addAll(newAddData);

		// 保存数据
		PreferencesHelper.getInstance().putObject(AppConstant.RECORD_DATA,
				newAddData);
		// 关闭保存
		PreferencesHelper.getInstance().putBoolean(AppConstant.RECORD_CHANGE,
				false);
	}

	/**
	 * 返回nursedata对象
	 * 
	 * @param totalLeft
	 * @param totalRight
	 * @param totalAmount
	 * @param time
	 * @param totalTime
	 * @return
	 */
	private NurseDataNew setNurseData(int totalLeft, int totalRight,
			int totalAmount, long time, int totalTime) {
		NurseDataNew data = new NurseDataNew();
		// is_total makes the adapter use the summary layout and view type 1 for this row.
		data.setIs_total(true);
		data.setLeft(totalLeft);
		data.setRight(totalRight);
		data.setTotalAmount(totalAmount);
		data.setTotalTime(totalTime);
		data.setND_Time(time);
		return data;
	}

	/**
	 * 新增数据
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add: // 手动添加护理记录
			// The fragment passes itself as the SaveNurseInterface, so a save in the dialog calls
			// saveNurseRecord.
			pickerDialog = new PickerDialog(act, R.style.dialog_style,this);
			pickerDialog.show();
			break;
		}
	}

	/**
	 * 初始化多样布局样式
	 */
	private void initMultiItemType() {
		multiItemTypeSupport = new MultiItemTypeSupport<NurseDataNew>() {
			@Override
			public int getViewTypeCount() {
				// Two view types: summary rows are type 1 and record rows are type 2, both chosen
				// by is_total.
				return 2;
			}

			@Override
			public int getLayoutId(int position, NurseDataNew t) {
				return t.isIs_total() ? R.layout.item_day_summary
						: R.layout.item_day_item;
			}

			@Override
			public int getItemViewType(int position, NurseDataNew t) {
				return t.isIs_total() ? 1 : 2;
			}
		};
	}

	class SpinnerSelectedListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Picking a year keeps the current month and moves the wheel to it before querying.
			defaultYear = yearList.get(position);
			initRecordData(defaultMonth);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	@Override
	public void saveNurseRecord() {
		// 刷新
		initRecordDatas(defaultMonth);
	}
}
