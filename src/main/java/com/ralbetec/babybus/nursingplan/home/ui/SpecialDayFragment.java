/*
 * Shows the baby's birth card and a swipeable list of saved special days, both read from the local
 * database each time the fragment resumes. On resume it sorts the special days, picks the first
 * one and every entry sharing its exact timestamp, stores their joined names and time in
 * preferences, and schedules two alarms for that time. The adapter is rebuilt on each resume. Its
 * delete callback hides the list once the last row is removed. Tapping the add icon opens the
 * editor in add mode, and the list picks up changes when the fragment resumes again.
 */
package com.ralbetec.babybus.nursingplan.home.ui;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.DeviceHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.AppFragment;
import com.ralbetec.babybus.nursingplan.bean.SpecialDaysData;
import com.ralbetec.babybus.nursingplan.bean.UserInfoData;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.adapter.SpecialDayAdapter;
import com.ralbetec.babybus.nursingplan.interfaces.DeleteSpecialInterface;
import com.ralbetec.babybus.nursingplan.specialday.UpdateSpecialDayActivity;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.Collections;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 特殊日期Fragment
 * 
 */
public class SpecialDayFragment extends AppFragment implements View.OnClickListener {
	private HomeActivity act;
	private ImageView iv_add_special;
	private CustomTextView tv_name, tv_date, tv_week, tv_count_days,tv_no_data;
	private UserInfoData userInfoData;
	private RelativeLayout rl_birth;
	private SwipeListView swipeListView;
	private SpecialDayAdapter adapter;
	private FrameLayout fl_lv;

	private List<SpecialDaysData> listData;
	/**
	 * Request code passed with the add screen; the refreshed list comes from onResume rather than
	 * from a result handler.
	 */
	private final int RESULT_UPDATE_SPECIAL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_special_day);
		// Kept as the host activity for resources, analytics, navigation and alarms; the cast
		// fails if the fragment is attached to any other activity.
		act = (HomeActivity) getActivity();
		initializationData();
	}

	@Override
	protected void initViews() {
		iv_add_special = findView(R.id.iv_add_special);
		tv_name = findView(R.id.tv_name);
		tv_date = findView(R.id.tv_date);
		tv_week = findView(R.id.tv_week);
		tv_count_days = findView(R.id.tv_count_day);
		tv_no_data = findView(R.id.tv_no_data);
		rl_birth = findView(R.id.rl_birth);
		fl_lv = findView(R.id.fl_lv);
		swipeListView = findView(R.id.lv_special_day);
		// Swipe behaviour is configured here, before any adapter is set in onResume.
		initSwipe();
		iv_add_special.setOnClickListener(this);
	}
	
	

	private void initSwipe() {
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
				// Closing opened rows whenever the data changes keeps a stale row from staying
				// open over a different item.
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));
				// Closing the others before a row starts opening keeps at most one row open at a
				// time.
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
				swipeListView.closeOpenedItems();
			}

			@Override
			public void onClickBackView(int position) {
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
			}

		});

		swipeListView.setSwipeMode(3);
		swipeListView.setSwipeActionLeft(0);

		// The left offset leaves 115dp of the row uncovered when open; on a 1080px-wide screen at
		// 480dpi that is 1080 - 345 = 735px.
		swipeListView.setOffsetLeft(DeviceHelper.getScreenWidth()
				- convertDpToPixel(115));
		swipeListView.setOffsetRight(convertDpToPixel(0));
		swipeListView.setSwipeOpenOnLongPress(false);
	}

	// 使用dp/dip作为单位的尺寸值转变成当前分辨的像素尺寸px值
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by density relative to the 160dpi baseline, e.g. 115dp at 480dpi gives 115 * 3 =
		// 345px; the fraction is truncated by the int cast.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	@Override
	protected void reload() {
		super.reload();
		
	}
	private void initUserInfo() {
		// Only the first stored user record is shown; if none exists the birth card is hidden and
		// the empty-data text is shown instead.
		userInfoData = DataSupport.findFirst(UserInfoData.class);
		if (Helper.isNotNull(userInfoData)) {
			rl_birth.setVisibility(View.VISIBLE);
			tv_name.setText(userInfoData.getName() + "出生");
			tv_date.setText(DateHelper.long2DateString(userInfoData.getBirth(),
					"yyyy-MM-dd"));
			tv_week.setText(CommonMethod.getDateWeekDay(userInfoData
					.getBirth()));
			String countStr=CommonMethod.getGapDaysFromBirth(userInfoData
					.getBirth())+"";
			tv_count_days.setText(countStr);
			int length=countStr.length();
			// Long day counts get a smaller font so they fit: five or more digits (e.g. 12345) use
			// the large-count dimension, exactly four (e.g. 1000) use the medium one, and shorter
			// counts keep the layout's size. In both cases half of the dimension's pixel value is
			// passed.
			if(length>4){
				tv_count_days.setTextSize(act.getResources().getDimension(R.dimen.tv_count_time_l)/2);
			}else if(length==4){
				tv_count_days.setTextSize(act.getResources().getDimension(R.dimen.tv_count_time_m)/2);
			}
			tv_no_data.setVisibility(View.GONE);
			

		} else {
			rl_birth.setVisibility(View.GONE);
			tv_no_data.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add_special:
			//友盟统计
			MobclickAgent.onEvent(act.getApplicationContext(),
					getString(R.string.add_special));
			Bundle bundle = new Bundle();
			// Marks the editor as adding a new entry rather than updating one.
			bundle.putInt(AppConstant.SPECIAL_TYPE, AppConstant.ADD_TYPE);
			NavigationHelper.slideActivityForResult(act,
					UpdateSpecialDayActivity.class, bundle,
					RESULT_UPDATE_SPECIAL);
			break;

		default:
			break;
		}

	}

	@Override
	public void onResume() {

		super.onResume();
		initUserInfo();
		// Re-read on every resume, so entries added or edited on the other screen appear here.
		listData = DataSupport.findAll(SpecialDaysData.class);
		if (listData.isEmpty()) {
			fl_lv.setVisibility(View.GONE);
		} else {
			fl_lv.setVisibility(View.VISIBLE);
			// 如果相应的时间最小 设置闹钟
			Collections.sort(listData);// 列表排序
			// 设置闹钟，只提醒排序的第一个
			String alarmInfo = listData.get(0).getSDD_Name();
			long timeStamp = listData.get(0).getSDD_Timer();
			// 同一天多个闹钟
			if (listData.size() > 1) {
				// Entries with exactly the same timestamp are merged into one reminder, e.g. "A"
				// and "B" at the same time give "A,B".
				for (int i = 1; i < listData.size(); i++) {
					if (timeStamp == listData.get(i).getSDD_Timer()) {
						alarmInfo += "," + listData.get(i).getSDD_Name();
					}
				}
			}
			// The joined names and time are saved so they can be read back when the alarm fires.
			PreferencesHelper.getInstance().putString(AppConstant.SPECIAL_ALARM_INFO,
					alarmInfo);
			PreferencesHelper.getInstance().putLong(AppConstant.SPECIAL_ALARM_TIME,
					timeStamp);
			CommonMethod.setAlarm(act, timeStamp, 1, 4);
			CommonMethod.setAlarm(act, timeStamp, 2, -10);
		}

		// The adapter field is read inside the callback at call time, so each delete acts on the
		// adapter made by the latest resume.
		adapter = new SpecialDayAdapter(act, R.layout.item_special_item,
				listData, new DeleteSpecialInterface() {
					@Override
					public void deleteSpecial(int position) {
						adapter.remove(position);
						if(adapter.getCount()<1){
							fl_lv.setVisibility(View.GONE);
						}
					}
				});
		swipeListView.setAdapter(adapter);

	}

}
