/*
 * Shows one special day, loaded by the id passed in the intent, as a countdown with its target
 * date, weekday and repeat setting. Each reload reads the record first. If its date has passed and
 * it repeats weekly, monthly or yearly, the date is moved to the next occurrence and written back
 * before the screen is filled. The edit icon opens UpdateSpecialDayActivity for a result: on
 * RESULT_OK this screen closes, and on any other result it reloads.
 */
package com.ralbetec.babybus.nursingplan.specialday;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.babaybus.android.fw.helper.DateHelper;
import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.base.AppActionBarActivity;
import com.ralbetec.babybus.nursingplan.bean.SpecialDaysData;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;
import com.ralbetec.babybus.nursingplan.widget.CustomTextView;

import java.util.Calendar;

import org.litepal.crud.DataSupport;

/**
 * 特殊日界面
 *
 */

public class ShowSpecialDayActivity extends AppActionBarActivity implements View.OnClickListener {
    private ImageView iv_back;
    private ImageView iv_update_special;
    private CustomTextView tv_day;
    private CustomTextView tv_title;
    private CustomTextView tv_target;
    private int special_day_id;  //特殊日的唯一标识
    private SpecialDaysData specialDayData;
    /**
     * Request code for the edit screen, matched again in onActivityResult.
     */
    private final int UPDATE_SPECIAL = 0x001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_special);
        initializationData();
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        hideActionBar();
    }

    @Override
    protected void getParams_2() {
        super.getParams_2();
        Intent intent = getIntent();
        // Bundle.getInt returns 0 when the key is absent, and the record is then looked up with id
        // 0.
        special_day_id = intent.getExtras().getInt(AppConstant.SPECIAL_DAY_ID);

    }

    @Override
    protected void initViews() {
        tv_day = findView(R.id.tv_day);
        tv_title = findView(R.id.tv_title);
        tv_target = findView(R.id.tv_target_day);
        iv_update_special = findView(R.id.iv_update);
        iv_back = findView(R.id.iv_back);
        iv_update_special.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    @Override
    protected void reload() {
        super.reload();

        // 根据唯一标识在数据库中找到该条对象
        specialDayData = DataSupport.find(SpecialDaysData.class, special_day_id);
        // When no row matches the id, nothing is filled in.
        if (Helper.isNotNull(specialDayData)) {
            long dateTimeStamp = specialDayData.getSDD_Timer();
            // The code treats a negative gap as a date that has already passed.
            int gapDays = CommonMethod.getGapDaysFromNow(dateTimeStamp);

            // Collects the new SDD_Timer to store; it stays empty for a non-repeating day.
            ContentValues values = new ContentValues();
            String titleInfo = "还有";

            if (gapDays < 0) {
                long changeTime;
                int repeat = specialDayData.getSDD_Is_Repeat();
                // 0:不重复 1:每周 2:每月 其它:每年
                switch (repeat) {
                    case 0: {
                        titleInfo = "已经";
                        // A one-off day keeps its date and shows the days since it as a positive
                        // count, e.g. -5 becomes 5 under 已经.
                        gapDays = -gapDays;
                        break;
                    }

                    case 1: {
                        changeTime = specialDayData.getSDD_Timer();
                        // Adds whole weeks until the gap is no longer negative, e.g. a date 10
                        // days back goes to -3, then 4 days ahead.
                        while (CommonMethod.getGapDaysFromNow(changeTime) < 0) {
                            changeTime += 7 * AppConstant.DAY_MILLISECOND;
                        }
                        gapDays = CommonMethod.getGapDaysFromNow(changeTime);
                        values.put("SDD_Timer", changeTime);
                        break;
                    }

                    case 2: {
                        // Whole months are added to the stored date and December carries into
                        // the next year. A day that does not exist in the new month falls on
                        // its last day, e.g. Jan 31 becomes Feb 28 in a non-leap year, or Mar
                        // 31 if Feb 28 is past too.
                        changeTime = CommonMethod.rollForward(dateTimeStamp, Calendar.MONTH);
                        gapDays = CommonMethod.getGapDaysFromNow(changeTime);
                        values.put("SDD_Timer", changeTime);
                        break;
                    }
                    default: {
                        // A Feb 29 date falls on Feb 28 in a non-leap year.
                        changeTime = CommonMethod.rollForward(dateTimeStamp, Calendar.YEAR);
                        gapDays = CommonMethod.getGapDaysFromNow(changeTime);
                        values.put("SDD_Timer", changeTime);
                        break;
                    }

                }

                // Writes the moved date back so the next load starts from it and does not roll
                // again.
                DataSupport.update(SpecialDaysData.class, values, specialDayData.getId());
            }

            // Reads the row again so the shown date, weekday and repeat text come from the stored,
            // possibly moved, value.
            specialDayData = DataSupport.find(SpecialDaysData.class, special_day_id);
            String week = CommonMethod.getDateWeekDay(specialDayData.getSDD_Timer());
            String title = specialDayData.getSDD_Name();

            // Reads as 距离 plus the name plus 还有 for upcoming dates, or plus 已经 for a passed
            // one-off date.
            tv_title.setText("距离" + title + titleInfo);
            if (Helper.isNotNull(week) && Helper.isNotNull(gapDays)) {
                // Target line: date as yyyy-MM-dd, weekday, then the repeat text from
                // CommonMethod.getRepeatString.
                tv_target.setText("目标日:" + DateHelper.long2DateString(specialDayData.getSDD_Timer(), "yyyy-MM-dd") + " " + week + "  " + CommonMethod.getRepeatString(specialDayData.getSDD_Is_Repeat()));
                tv_day.setText(gapDays + "");
            }
        }
    }

    @Override
    protected void doBack(int keyCode, KeyEvent msg) {
        // The back key and the back icon both close with result 0 and no data.
        NavigationHelper.finish(this, 0, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back: {
                NavigationHelper.finish(this, 0, null);
                break;
            }

            case R.id.iv_update: {
                Bundle bundle = new Bundle();
                bundle.putInt(AppConstant.SPECIAL_DAY_ID, special_day_id);
                // 2表示修改特殊日
                bundle.putInt(AppConstant.SPECIAL_TYPE, AppConstant.UPDATE_TYPE);
                // Opens the editor in update mode for this id; its result returns to
                // onActivityResult under UPDATE_SPECIAL.
                NavigationHelper.slideActivityForResult(this, UpdateSpecialDayActivity.class, bundle, UPDATE_SPECIAL);
                break;
            }

            default: {
                break;
            }

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result with any other request code does nothing.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {

                case UPDATE_SPECIAL: {
                    // After a successful edit this screen closes rather than showing the edited
                    // data.
                    NavigationHelper.finish(this, 0, null);
                    break;
                }

                default: {
                    break;
                }

            }
        } else {
            // Any non-OK result reloads, so the row is read again from the database.
            reload();
        }
    }
}
