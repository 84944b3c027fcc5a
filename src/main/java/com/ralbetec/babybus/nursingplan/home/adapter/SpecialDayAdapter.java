/*
 * Binds each special day as a countdown, or as days elapsed for a past one-time day. Past
 * repeating days are moved forward to their next occurrence by weekly steps or by
 * CommonMethod.rollForward, and the new date is written back to the database during binding. Rows
 * also carry a delete button and open ShowSpecialDayActivity with the day's id on click.
 */
package com.ralbetec.babybus.nursingplan.home.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.babaybus.android.fw.helper.NavigationHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.adapter.BaseAdapterHelper;
import com.ralbetec.babybus.nursingplan.adapter.QuickAdapter;
import com.ralbetec.babybus.nursingplan.bean.SpecialDaysData;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.interfaces.DeleteSpecialInterface;
import com.ralbetec.babybus.nursingplan.specialday.ShowSpecialDayActivity;

import java.util.Calendar;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SpecialDayAdapter extends QuickAdapter<SpecialDaysData> {

	private Context ctx;
	private DeleteSpecialInterface deleteInterface;

	public SpecialDayAdapter(Context context, int layoutResId,
			List<SpecialDaysData> data, DeleteSpecialInterface deleteInterface) {
		super(context, layoutResId, data);
		ctx = context;
		this.deleteInterface = deleteInterface;
	}

	@Override
	protected void convert(final BaseAdapterHelper helper, final SpecialDaysData item) {
		String title = item.getSDD_Name();
		String titleinfo;
		// The gap uses ceil, so a time earlier today counts as 0 and stays on the countdown
		// branch.
		long gapDays = CommonMethod.getGapDaysFromNow(item.getSDD_Timer());

		if (gapDays < 0) {
			titleinfo = "还有";
			helper.setTextColorRes(R.id.tv_day, R.color.red_color);
			ContentValues values = new ContentValues();

			// 已过的日子：不重复则显示已过天数，重复则顺延到下一次
			if (item.getSDD_Is_Repeat() == 0) {
				titleinfo = "已经";
				// Shown as a positive count: a gap of -3 displays 3.
				gapDays = -gapDays;
				helper.setText(R.id.tv_day, gapDays + "");
				helper.setTextColorRes(R.id.tv_day, R.color.tv_special_already);
			} else if (item.getSDD_Is_Repeat() == 1) {
				long changeTime = item.getSDD_Timer();
				// Weekly: adds seven days until the date is no longer past; a date ten days past
				// takes two steps, -10 to -3 to 4, and shows 4.
				while (CommonMethod.getGapDaysFromNow(changeTime) < 0) {
					changeTime = changeTime
							+ 7 * AppConstant.DAY_MILLISECOND;
				}
				values.put("SDD_Timer", changeTime);
				helper.setText(R.id.tv_day,
						CommonMethod.getGapDaysFromNow(changeTime) + "");
			} else if (item.getSDD_Is_Repeat() == 2) {
				// Monthly repeat: whole months are added to the stored date, so a 31st falls on a
				// shorter month's last day, not in the next month; December carries into the next
				// year.
				long changeTime = CommonMethod.rollForward(item.getSDD_Timer(), Calendar.MONTH);
				values.put("SDD_Timer", changeTime);
				helper.setText(R.id.tv_day,
						CommonMethod.getGapDaysFromNow(changeTime) + "");
			} else {
				// Any repeat mode other than 0, 1 or 2 is treated as yearly.
				// Feb 29 falls on Feb 28 in a year that has none.
				long changeTime = CommonMethod.rollForward(item.getSDD_Timer(), Calendar.YEAR);
				values.put("SDD_Timer", changeTime);
				helper.setText(R.id.tv_day,
						CommonMethod.getGapDaysFromNow(changeTime) + "");
			}
			// Writes the rolled date back so the next bind starts from it; this runs on every bind
			// of a past item.
			DataSupport.update(SpecialDaysData.class, values, item.getId());
		} else {
			titleinfo = "还有";
			helper.setText(R.id.tv_day, gapDays + "");
			helper.setTextColorRes(R.id.tv_day, R.color.red_color);
		}

		// Titles over six characters are cut to six plus an ellipsis, and the 还有 or 已经 suffix is
		// then left off.
		if (title.length() > 6) {
			helper.setText(R.id.tv_title, "距离" + title.subSequence(0, 6) + "...");
		} else {
			helper.setText(R.id.tv_title, "距离" + title + titleinfo);
		}

		helper.setOnClickListener(R.id.rl_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the database row before telling deleteInterface which position to drop.
				DataSupport.delete(SpecialDaysData.class, item.getId());
				deleteInterface.deleteSpecial(helper.getPosition());
			}
		});

		helper.setOnClickListener(R.id.rl_content, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt(AppConstant.SPECIAL_DAY_ID, item.getId());
				// The adapter's context must be a HomeActivity, or this cast throws.
				NavigationHelper.slideActivity((HomeActivity) ctx,
						ShowSpecialDayActivity.class, bundle, false);
			}

		});

	}
}
