/*
 * Lists one row per day: keyList fixes the order, and each key maps in linkedData to that day's
 * NurseData records. getView tallies left and right feeds and either total millilitres or total
 * minutes, sorts the day's records in place, and binds them to a nested list through itemAdapter.
 */
package com.ralbetec.babybus.nursingplan.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.ResourceHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.adapter.BaseAdapterHelper;
import com.ralbetec.babybus.nursingplan.adapter.QuickAdapter;
import com.ralbetec.babybus.nursingplan.bean.NurseData;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.widget.CustomListView;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

public class RecordAdapter extends BaseAdapter {
	/**
	 * Every key in keyList must map to a non-null, non-empty list, because getView reads its first
	 * element for the day label.
	 */
	private LinkedHashMap<Integer, List<NurseData>> linkedData;
	private Context ctx;
	private List<Integer> keyList;

	public RecordAdapter(Context ctx,
			LinkedHashMap<Integer, List<NurseData>> linkedData,
			List<Integer> keyList) {
		this.ctx = ctx;
		this.linkedData = linkedData;
		this.keyList = keyList;
	}

	@Override
	public int getCount() {
		return keyList.size();
	}

	@Override
	public Object getItem(int position) {
		return keyList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout and caches its views in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (Helper.isNull(convertView)) {
			holder = new ViewHolder();
			convertView = ResourceHelper.loadLayout(ctx,
					R.layout.item_day_summary);
			holder.lv_day_item = (CustomListView) convertView
					.findViewById(R.id.lv_record);
			holder.tv_day = (CustomTextView) convertView
					.findViewById(R.id.tv_day);
			holder.tv_amount = (CustomTextView) convertView
					.findViewById(R.id.tv_amount);
			holder.tv_left_nurse = (CustomTextView) convertView
					.findViewById(R.id.tv_left_nurse);
			holder.tv_right_nurse = (CustomTextView) convertView
					.findViewById(R.id.tv_right_nurse);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 左右
		int leftNurseCount = 0;
		int rightNurseCount = 0;
		// 容量
		int nurseAmount = 0;
		// 时长
		int nurseLong = 0;

		List<NurseData> itemData = linkedData.get(keyList.get(position));
		for (int i = 0; i < itemData.size(); i++) {
			int nd_way = itemData.get(i).getND_way();
			String countStr = itemData.get(i).getND_amount();

			// Way 2 (both sides) counts once on each side; any code above 2, such as bottle,
			// counts on neither.
			if (nd_way == 0) {
				leftNurseCount++;
			} else if (nd_way == 1) {
				rightNurseCount++;
			} else if (nd_way == 2) {
				leftNurseCount++;
				rightNurseCount++;
			}

			// Amounts are strings with a unit suffix: "120ml" drops two characters and adds 120 to
			// the volume; anything else drops one trailing character and adds to the minutes.
			if (countStr.endsWith("ml")) {
				nurseAmount += Integer.parseInt(countStr.subSequence(0,
						countStr.length() - 2).toString());
			} else {
				nurseLong += Integer.parseInt(countStr.subSequence(0,
						countStr.length() - 1).toString());
			}
		}
		// Sorting in NurseData's natural order changes the list held in linkedData itself; it must
		// run before binding so the nested list and the day label both use the first record in
		// that order.
		Collections.sort(itemData);
		holder.lv_day_item.setAdapter(new itemAdapter(ctx, R.layout.item_day_item, itemData));

		holder.tv_day
				.setText(CommonMethod.convertLong2Week(itemData.get(0)
						.getND_Time()));
		// Any millilitre total takes the label; minutes show only when the day has no volume
		// entries.
		if (nurseAmount == 0) {
			holder.tv_amount.setText("共" + nurseLong + "分钟");
		} else {
			holder.tv_amount.setText("共" + nurseAmount + "ml");
		}

		holder.tv_left_nurse.setText("左" + leftNurseCount + "次");
		holder.tv_right_nurse.setText("右" + rightNurseCount + "次");
		return convertView;
	}

	class ViewHolder {
		CustomListView lv_day_item;
		CustomTextView tv_day, tv_amount, tv_left_nurse, tv_right_nurse;
	}

	/**
	 * Row adapter for a day's records: time as HH:mm, the way label and the raw amount string.
	 */
	class itemAdapter extends QuickAdapter<NurseData> {

		public itemAdapter(Context context, int layoutResId,
				List<NurseData> data) {
			super(context, layoutResId, data);
		}

		@Override
		protected void convert(BaseAdapterHelper helper, NurseData item) {
			helper.setText(R.id.tv_time,
					DateHelper.changeTimeStamp("HH:mm", item.getND_Time()));
			int nd_way = item.getND_way();
			String nd_wayStr = CommonMethod.getNurseWay(this.context, nd_way);
			helper.setText(R.id.tv_way, nd_wayStr);
			helper.setText(R.id.tv_amount, item.getND_amount());
		}

	}

}
