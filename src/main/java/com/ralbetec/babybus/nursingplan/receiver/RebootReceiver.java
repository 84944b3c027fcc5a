/*
 * Re-registers both reminders when the broadcast arrives, reading their saved times from
 * preferences. The feeding alarm is moved forward by whole intervals to the first due time after
 * now. That time is saved back and scheduled as a repeating RTC_WAKEUP alarm that fires
 * AlarmReceiver. The special-day reminder is handed to CommonMethod.setAlarm twice.
 */
package com.ralbetec.babybus.nursingplan.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.babaybus.android.fw.helper.LogHelper;
import com.babaybus.android.fw.helper.PreferencesHelper;
import com.ralbetec.babybus.nursingplan.common.AppConstant;
import com.ralbetec.babybus.nursingplan.common.CommonMethod;

import java.util.Calendar;

/**
 * 开机重启获取当前闹钟的时间
 *
 */
public class RebootReceiver extends BroadcastReceiver {
	/**
	 * Kept as fields but only set and used inside nurseAlarm.
	 */
	private AlarmManager mAlarm;
	private Calendar currentCalendar;
	private Calendar alarmCalendar;

	@Override
	public void onReceive(Context context, Intent intent) {

		// 设置提醒喂奶的闹钟
		nurseAlarm(context);

		// 设置特殊日期的闹钟
		specialAlarm(context);
	}

	/**
	 * 设置提醒特殊日的闹钟
	 *
	 * @param context
	 */
	private void specialAlarm(Context context) {
		// 取出提醒的时间戳
		long dateStamp = PreferencesHelper.getInstance().getLong(AppConstant.SPECIAL_ALARM_TIME);
		// 设置闹钟，请求码1表示明天提醒，请求码2表示当天提醒
		CommonMethod.setAlarm(context, dateStamp, 1, 4);
		// Both calls use the same stored timestamp; only the request code and the last argument
		// differ.
		CommonMethod.setAlarm(context, dateStamp, 2, -10);

	}

	/**
	 * 设置提醒喂奶的闹钟
	 *
	 * @param context
	 */
	private void nurseAlarm(Context context) {
		LogHelper.v("alarm reboot");
		// 取出第一个要提醒的时间
		long alarmTime = PreferencesHelper.getInstance().getLong(AppConstant.ALARM_TIME);
		// 时间间隔
		long intervalTime = PreferencesHelper.getInstance().getLong(AppConstant.ALARM_INTERVAL);
		// 没有设置过闹钟、闹钟已暂停或单次闹钟已结束时不设置（同喂奶页的判断）
		if (alarmTime == 0 || PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_RESET)
				|| (!PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_CONTINUE)
						&& PreferencesHelper.getInstance().getBoolean(AppConstant.ALARM_ALREADY))) {
			return;
		}
		mAlarm = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		currentCalendar = Calendar.getInstance();
		alarmCalendar = Calendar.getInstance();
		alarmCalendar.setTimeInMillis(alarmTime);
		// 算到此刻为止是第几个提醒时间
		while (intervalTime > 0 && currentCalendar.getTimeInMillis() > alarmCalendar.getTimeInMillis()) {
			// Steps forward one interval at a time until past now; e.g. first alarm 08:00,
			// interval 3 h, reboot at 14:30 gives 11:00, then 14:00, then 17:00. The intervalTime
			// > 0 check keeps a zero interval from looping forever, leaving the saved time
			// unchanged.
			alarmTime = alarmCalendar.getTimeInMillis() + intervalTime;
			alarmCalendar.setTimeInMillis(alarmTime);
		}
		// 存储更新当前闹钟时间
		PreferencesHelper.getInstance().putLong(AppConstant.ALARM_TIME, alarmCalendar.getTimeInMillis());
		// 设置闹钟
		mAlarm.setRepeating(AlarmManager.RTC_WAKEUP, alarmCalendar.getTimeInMillis(), intervalTime, PendingIntent.getBroadcast(
				context.getApplicationContext(), 2, new Intent(context.getApplicationContext(),
						AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
	}
}
