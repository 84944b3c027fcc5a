/*
 * Shows a dialog of four wheels (hour, minute, amount and a selection wheel) with a date label,
 * and turns the chosen values into a NurseData record that is stored through its save() call.
 * onCreate sets the layout and initViews places the hour and minute wheels on the current time;
 * when scrolling on the selection wheel stops, the amount wheel jumps to a preset position.
 * Tapping the date label opens a second dialog driven by WheelMain, and confirming there writes
 * its year-month-day back into the label. On save, the date comes from that WheelMain if one was
 * ever created and from the label otherwise; the record's year is merged into a stored set of
 * years, and the callback from the constructor is told on success.
 */
package com.ralbetec.babybus.nursingplan.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.LogHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.babaybus.android.fw.helper.ToastHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.bean.NurseData;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.interfaces.SaveNurseInterface;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;
import kankan.wheel.widget.adapters.NumericWheelAdapter;
import kankan.wheel.widget.interfaces.setCustomView;

/**
 * 保存护理记录的弹出Dialog
 * 
 */
public class PickerDialog extends Dialog implements View.OnClickListener {

	/**
	 * Item positions in the amount wheel, not amounts: updateTimeStatus picks between DEFAULT_SIZE
	 * and DEFAULT_TIME, and initViews starts at DEFAULT_TIME.
	 */
	private final int DEFAULT_SIZE = 21;
	private final int DEFAULT_TIME = 5;
	private final int DEFAULT_AMOUNT = 17;
	/**
	 * 保存页面中模拟滚轮控件
	 */
	private WheelView hourWheel, minWheel, amountWheel, whichWheel;
	/**
	 * 点击日期时弹出选择日期的Dialog
	 */
	private Dialog dialog;
	/**
	 * 日期弹出页面中模拟滚轮控件
	 */
	private WheelMain wheelMain;
	/**
	 * 保存页面中的取消按钮
	 */
	private ImageView iv_cancel;

	/**
	 * Holds the date text; saveNurseData reads it only while the date picker has never been
	 * opened.
	 */
	private CustomTextView tv_date;
	/**
	 * 保存护理记录的页面
	 */
	private Button bt_save, bt_time_save;
	/**
	 * Assigned only by the three-argument constructor with a SaveNurseInterface; saveNurseData
	 * calls it after a successful save.
	 */
	private SaveNurseInterface nurseInterface;

	/**
	 * onClick casts this to Activity for the cancel button, so the dialog has to be built from an
	 * Activity.
	 */
	private Context ctx;

	public PickerDialog(Context context) {
		super(context);
		ctx = context;
	}

	public PickerDialog(Context context, int theme,
			SaveNurseInterface nurseInterface) {
		super(context, theme);
		this.ctx = context;
		this.nurseInterface = nurseInterface;
	}

	public PickerDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
		this.ctx = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, because every findViewById there looks inside
		// it.
		setContentView(R.layout.dialog_picker);
		initViews();
		MobclickAgent.onEvent(ctx.getApplicationContext(),
				ctx.getString(R.string.wm_nurse_record_add));
	}

	private void initViews() {
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (DeviceHelper.getScreenWidth() * 0.9f);
		// Current minute and hour are used directly as item indices, because these numeric wheels
		// start at 0; at 14:07 the hour wheel selects item 14 and the minute wheel item 7.
		final int min = Integer.parseInt(DateHelper.long2DateString(
				System.currentTimeMillis(), "mm"));
		final int hour = Integer.parseInt(DateHelper.long2DateString(
				System.currentTimeMillis(), "HH"));
		bt_save = (Button) findViewById(R.id.bt_save);
		tv_date = (CustomTextView) findViewById(R.id.tv_date);
		iv_cancel = (ImageView) findViewById(R.id.iv_picker_cancel);
		iv_cancel.setOnClickListener(this);
		bt_save.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_date.setText(CommonMethod.getCurrentTime());

		minWheel = initWheel(R.id.wl_min);
		// Values 0 to 59 with the "%02d" format, so item index equals the minute and saveNurseData
		// can read getCurrentItem as the minute itself.
		minWheel.setViewAdapter(initAdapter(59, "分"));
		minWheel.setCurrentItem(min);

		hourWheel = initWheel(R.id.wl_hour);
		hourWheel.setViewAdapter(initAdapter(23, "点"));
		hourWheel.setCurrentItem(hour);

		amountWheel = initWheel(R.id.wl_amount);
		// Overrides the cyclic setting from initWheel, so the amount list stops at its ends
		// instead of wrapping.
		amountWheel.setCyclic(false);
		amountWheel.setViewAdapter(initStringAdapter(R.array.array_amount));
		amountWheel.setCurrentItem(DEFAULT_TIME);

		// Built with getWheel rather than initWheel, so this wheel is not set cyclic; it is the
		// only wheel that gets the scroll listener.
		whichWheel = getWheel(R.id.wl_what);
		whichWheel.setViewAdapter(initStringAdapter(R.array.array_which));
		whichWheel.setCurrentItem(2);
		whichWheel.setInterpolator(new AccelerateDecelerateInterpolator());
		whichWheel.addScrollingListener(new mWheelScrollListener());
	}

	private ArrayWheelAdapter<String> initStringAdapter(int res) {
		ArrayWheelAdapter<String> amount = new ArrayWheelAdapter<String>(ctx,
				ctx.getResources().getStringArray(res), new setCustomView() {

					@Override
					public void setCustomTextView(View convertView,
							int itemTextResourceId, CharSequence text) {
						CustomTextView tv = (CustomTextView) convertView
								.findViewById(itemTextResourceId);
						tv.setText(text);
					}
				});
		amount.setItemResource(R.layout.item_dialog_text);
		amount.setItemTextResource(R.id.text);
		amount.setTextColor(ctx.getResources().getColor(R.color.white));
		amount.setTextSize(ResourceHelper.getPxFromSp(10f));
		return amount;
	}

	private NumericWheelAdapter initAdapter(int length) {
		return initAdapter(length, "");
	}

	private NumericWheelAdapter initAdapter(int length, String label) {
		NumericWheelAdapter numAdapter = new NumericWheelAdapter(ctx, 0,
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

	/***
	 * Update the amount wheel according to the selected way
	 * 
	 */
	protected void updateTimeStatus(int curPosition) {
		// Selection items 3 and up move the amount wheel to item 21, lower items to item 5;
		// stopping on item 4 selects amount item 21. This replaces any amount the user had chosen.
		if (curPosition >= 3) {
			amountWheel.setCurrentItem(DEFAULT_SIZE);
		} else {
			amountWheel.setCurrentItem(DEFAULT_TIME);
		}
	}

	/**
	 * Fires only after a scroll on the selection wheel settles, so intermediate positions do not
	 * move the amount wheel.
	 */
	private class mWheelScrollListener implements OnWheelScrollListener {

		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		@Override
		public void onScrollingFinished(WheelView wheel) {
			LogHelper.v(wheel.getCurrentItem() + "");
			updateTimeStatus(wheel.getCurrentItem());
		}

	}

	/***
	 * Init wheelView;
	 * 
	 * 
	 */
	private WheelView initWheel(int wheelId) {
		WheelView wheel = getWheel(wheelId);
		// Cyclic lets hour and minute wrap, e.g. scrolling past 23 returns to 00.
		wheel.setCyclic(true);
		wheel.setInterpolator(new AccelerateDecelerateInterpolator());
		return wheel;
	}

	private WheelView getWheel(int wheelId) {
		return (WheelView) findViewById(wheelId);
	}

	/**
	 * 显示日期选择器，日期为 yyyy-mm-dd
	 */
	public void showDateTimePicker() {
		// create the content view and wheel of this dialog
		View timepickerview = ResourceHelper.loadLayout(ctx,
				R.layout.dialog_timepicker);
		// A new WheelMain is built on each opening, so the picker always starts at today rather
		// than at the last confirmed date.
		wheelMain = new WheelMain(ctx, timepickerview);
		wheelMain.screenheight = DeviceHelper.getScreenHeight();
		timepickerview.setMinimumWidth((int) (DeviceHelper.getScreenWidth() * 0.9));
		ImageView iv_cancel = (ImageView) timepickerview
				.findViewById(R.id.iv_date_cancel);

		// Calender time of current.
		Calendar calendar = Calendar.getInstance();
		int _year = calendar.get(Calendar.YEAR); // get current year.
		int _month = calendar.get(Calendar.MONTH); // get current month(0-11).
		int _day = calendar.get(Calendar.DAY_OF_MONTH);
		// The end limits must be set before setTime, because initDateTimePicker reads END_YEAR,
		// end_month and end_day to size the wheels; this caps the picker at today. _month is
		// 0-based and setEnd_month adds 1.
		wheelMain.setEND_YEAR(_year);
		wheelMain.setEnd_day(_day);
		wheelMain.setEnd_month(_month);
		wheelMain.setTime(_year, _month, _day);

		dialog = new Dialog(ctx, R.style.dialog_style);
		dialog.setContentView(timepickerview);
		Window dialogWindow = dialog.getWindow();
		// The date picker is a separate dialog anchored to the bottom of the screen with its own
		// window animation.
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.timepicker);
		dialog.show();
		// Both buttons in the date layout share this class's onClick, which tells them apart by
		// view id.
		bt_time_save = (Button) timepickerview
				.findViewById(R.id.btn_datetime_sure);
		bt_time_save.setOnClickListener(this);
		iv_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			showDateTimePicker();
			break;
		case R.id.bt_save:
			saveNurseData();
			break;
		case R.id.iv_picker_cancel:
			// Dismisses only while the owning Activity is not finishing and this dialog is
			// showing.
			if (!((Activity) ctx).isFinishing() && isShowing())
				PickerDialog.this.dismiss();
			break;
		case R.id.btn_datetime_sure:
			// Built from the wheel getters without zero padding, e.g. month 3 and day 5 give
			// "-3-5".
			String date = wheelMain.getYear() + "-" + wheelMain.getMonth()
					+ "-" + wheelMain.getDay();
			tv_date.setText(date);
			dialogDismiss();
			break;
		case R.id.iv_date_cancel:
			dialogDismiss();
			break;
		default:
			break;
		}

	}

	private void dialogDismiss() {
		// Guarded because this runs from both the confirm and cancel buttons of the date dialog.
		if (dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * 保存获取的数据
	 */
	private void saveNurseData() {
		if (isShowing()) {
			// The amount text is looked up in the same string array that fills the wheel, by the
			// selected index.
			String amount = ctx.getResources().getStringArray(
					R.array.array_amount)[amountWheel.getCurrentItem()];
			// Hour and minute are joined without padding, e.g. hour 9 and minute 5 give "9:5".
			String time = hourWheel.getCurrentItem() + ":"
					+ minWheel.getCurrentItem();
			int which = whichWheel.getCurrentItem();
			if (Helper.isNotEmpty(amount) && Helper.isNotEmpty(time)
					&& Helper.isNotEmpty(which)) {
				NurseData nurseData = new NurseData();
				nurseData.setND_amount(amount);
				// Once the date picker has been opened, its wheels are read here even if it was
				// closed with cancel; before that, the label text is used.
				String date = Helper.isNull(wheelMain) ? tv_date.getText()
						.toString() + " " + time : wheelMain.getYear() + "-"
						+ wheelMain.getMonth() + "-" + wheelMain.getDay() + " "
						+ time;
				long timeLong = CommonMethod.convert2long(date,
						"yyyy-MM-dd HH:mm");
				// 记录最新的年份，加到已记录的年份中（记录页的年份下拉框列出它们）
				Set<Integer> yearList = (Set<Integer>) PreferencesHelper.getInstance()
						.getObject(AppConstant.RECORD_YEAR);
				// With no stored set yet, a TreeSet is started, so years stay sorted and a
				// repeated year is kept only once.
				if (Helper.isNull(yearList)) {
					yearList = new TreeSet<Integer>();
				}
				yearList.add(Integer.parseInt(DateHelper.changeTimeStamp("yyyy",
						timeLong)));
				PreferencesHelper.getInstance().putObject(AppConstant.RECORD_YEAR,
						yearList);
				// Flag telling readers of RECORD_CHANGE that the records have changed.
				PreferencesHelper.getInstance().putBoolean(AppConstant.RECORD_CHANGE,
						true);
				nurseData.setND_Time(timeLong);
				nurseData.setND_way(which);

				// The interface is notified only when save() returns true; the success toast
				// follows the callback.
				if (nurseData.save()) {
					nurseInterface.saveNurseRecord();
					ToastHelper.showToast(R.string.hint_save_sucess);
				} else {
					ToastHelper.showToast(R.string.hint_save_failure);
				}
			}
			// Closes the dialog whether or not the checks passed or the save succeeded.
			dismiss();
		}
	}
}
