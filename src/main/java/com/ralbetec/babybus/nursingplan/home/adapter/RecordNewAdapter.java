/*
 * Binds a flat list mixing single feed rows and day summary rows, with MultiItemTypeSupport
 * choosing each item's layout. Summary rows use totals already stored on the item, unlike
 * RecordAdapter, which computes them. Both delete buttons remove rows from the LitePal store and
 * then report the adapter position to recordInterface, which updates the list.
 */
package com.ralbetec.babybus.nursingplan.home.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.babaybus.android.fw.helper.DateHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.adapter.BaseAdapterHelper;
import com.ralbetec.babybus.nursingplan.adapter.MultiItemTypeSupport;
import com.ralbetec.babybus.nursingplan.adapter.QuickAdapter;
import com.ralbetec.babybus.nursingplan.bean.NurseData;
import com.ralbetec.babybus.nursingplan.bean.NurseDataNew;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.interfaces.RecordInterface;

import java.util.ArrayList;

import org.litepal.crud.DataSupport;

public class RecordNewAdapter extends QuickAdapter<NurseDataNew> {
	private RecordInterface recordInterface;

	public RecordNewAdapter(Context context, ArrayList<NurseDataNew> data,
			MultiItemTypeSupport<NurseDataNew> multiItemSupport,
			RecordInterface recordInterface) {
		super(context, data, multiItemSupport);
		this.recordInterface = recordInterface;
	}

	@Override
	protected void convert(final BaseAdapterHelper helper, final NurseDataNew item) {
		switch (helper.layoutId) {
		case R.layout.item_day_item:
			helper.setOnClickListener(R.id.rl_delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The database row goes first, then the callback, so the list is refreshed
					// only after the record is gone.
					DataSupport.delete(NurseData.class, item.getId());
					recordInterface.delete(helper.getPosition());
				}
			});
			helper.setText(R.id.tv_time,
					DateHelper.changeTimeStamp("HH:mm", item.getND_Time()));
			int nd_way = item.getND_way();
			String nd_wayStr = CommonMethod.getNurseWay(this.context, nd_way);
			helper.setText(R.id.tv_way, nd_wayStr);
			helper.setText(R.id.tv_amount, item.getND_amount());
			break;
		case R.layout.item_day_summary:
			helper.setText(R.id.tv_day, CommonMethod.convertLong2Week(item.getND_Time()));

			// Same rule as RecordAdapter: minutes show only when the day's volume total is 0.
			if (item.getTotalAmount() == 0) {
				helper.setText(R.id.tv_amount, "共" + item.getTotalTime() + "分钟");
			} else {
				helper.setText(R.id.tv_amount, "共" + item.getTotalAmount() + "ml");
			}

			helper.setText(R.id.tv_left_nurse, "左" + item.getLeft() + "次");
			helper.setText(R.id.tv_right_nurse, "右" + item.getRight() + "次");
			helper.setOnClickListener(R.id.rl_delete, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String date = DateHelper.changeTimeStamp("yyyy-MM-dd",
							item.getND_Time());

					// 删除当天的全部记录
					Cursor cursor = DataSupport
							.findBySQL("select id from nursedata where datetime(nd_time,'unixepoch','localtime') like '"
									+ date + "%'");
					if (cursor != null) {
						// On an empty result the cursor lands after the last row, so the loop does
						// nothing.
						cursor.moveToPosition(0);
						while (!cursor.isAfterLast()) {
							DataSupport.delete(NurseData.class,
									cursor.getLong(0));
							cursor.moveToNext();
						}
						cursor.close();
					}
					recordInterface.delete(helper.getPosition());
				}
			});

			break;
		default:
			break;
		}
	}

}
