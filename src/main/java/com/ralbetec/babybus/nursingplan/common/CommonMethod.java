/*
 * Static helpers shared by adapters and screens: time formatting, day gaps from now or from birth,
 * rolling repeating dates forward, zodiac names, nursing and repeat labels, alarm scheduling and
 * interval conversion. Day math uses AppConstant's millisecond units, and most formatting goes
 * through DateHelper.
 */
package com.ralbetec.babybus.nursingplan.common;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.babaybus.android.fw.helper.DateHelper;
import com.ralbetec.babybus.nursingplan.R;
import com.ralbetec.babybus.nursingplan.receiver.SpecialReceiver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class CommonMethod {
	/** 当前毫秒值加随机数生成ID */
	public static String getOpenID() {
		// The random part runs from 0 to 1999 without zero padding, so IDs differ in length.
		return new StringBuilder(
				String.valueOf(System.currentTimeMillis())).append(
				String.valueOf(new Random().nextInt(2000))).toString();
	}
	/** 得到当前时间的时、分、秒 */
	public static String[] getTimes() {
		String[] mTimes = DateFormat.format("kk:mm:ss",
				System.currentTimeMillis()).toString().split(":");
		return mTimes;
	}
	/**距离今天的天数*/
	public static int getGapDaysFromNow(long timestamp){
		long gapTime = timestamp - System.currentTimeMillis();
		// Rounds up, so any time later today counts as 0: 1.5 days ahead gives 2, half a day
		// behind gives ceil(-0.5) = 0, and 1.2 days behind gives -1.
		int gapDay = (int) Math.ceil(gapTime/AppConstant.DAY_MILLISECOND_d);
		return gapDay;
	}
	/**
	 * 重复的日子按整月或整年（calendarField）从原日期顺延，直到不早于今天。原日期的月底或 2 月 29 日在
	 * 较短的月份落在该月最后一天，例如 1 月 31 日顺延一个月为 2 月 28 日（非闰年）。
	 */
	public static long rollForward(long dateStamp, int calendarField) {
		Calendar calendar = Calendar.getInstance();
		long changeTime = dateStamp;
		int count = 0;
		while (getGapDaysFromNow(changeTime) < 0) {
			// Each step adds count units to the original date, not to the last result, so clamping
			// never builds up: January 31 plus two months is March 31, not March 28.
			calendar.setTime(DateHelper.long2Date(dateStamp));
			calendar.add(calendarField, ++count);
			changeTime = calendar.getTimeInMillis();
		}
		return changeTime;
	}
	//获取距离出生天数
	public static long getGapDaysFromBirth(long dateStamp) {
		// Whole days elapsed, truncated by integer division; a stamp 36 hours ago gives 1.
		return (System.currentTimeMillis() - dateStamp)
				/ AppConstant.DAY_MILLISECOND;
	}
	/** 是否为公历闰年 */
	public static boolean isGregorianLeapYear(int year) {
		boolean isLeapYear = year % 4 == 0;
		isLeapYear = (year % 100 == 0) ? false : isLeapYear;
		// Divisible by 4 is leap, unless divisible by 100, unless also divisible by 400; each
		// later check overrides the earlier one.
		isLeapYear = (year % 400 == 0) ? true : isLeapYear;
		return isLeapYear;
	}

	//long型数据毫秒值转化为周几
	public static String getDateWeekDay(long dateTimeStamp) {
		return DateHelper.long2DateString(dateTimeStamp, "E");
	}
	//日期字符串转化为秒数，解析失败返回0
	public static long convert2long(String date, String format) {
		long l = 0;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(format);
			// Returns seconds, not milliseconds; a date that fails to parse leaves 0.
			l = formatter.parse(date).getTime() / AppConstant.MILLISECOND;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return l;
	}
	
	public static String convertLong2Week(long timestampLong) {
		return DateHelper.changeTimeStamp("dd/E", timestampLong);
	}

	// 得到当前日期
	public static String getCurrentTime() {
		return DateHelper.long2DateString(System.currentTimeMillis(),
				"yyyy-MM-dd");
	}

	public static String getCurrentYear() {
		return DateHelper.long2DateString(System.currentTimeMillis(),
				"yyyy");
	}

	public static int[] getMinHour() {
		// Index 0 is the minute and index 1 the 24-hour hour.
		int[] minhour = new int[] {
				Integer.parseInt(DateHelper.long2DateString(System.currentTimeMillis(),
						"mm")),
				Integer.parseInt(DateHelper.long2DateString(System.currentTimeMillis(),
						"HH")) };
		return minhour;
	}

	/***
	 * 得到喂养方式
	 * 
	 * @param ctx
	 * @param nd_way
	 * @return
	 */
	public static String getNurseWay(Context ctx, int nd_way) {
		String nurseStr;
		// 0 is left, 1 right and 2 both; any other code is shown as bottle.
		if (nd_way == 0) {
			nurseStr = ctx.getString(R.string.tv_left);
		} else if (nd_way == 1) {
			nurseStr = ctx.getString(R.string.tv_right);
		} else if (nd_way == 2) {
			nurseStr = ctx.getString(R.string.tv_both);
		} else {
			nurseStr = ctx.getString(R.string.tv_bottle);
		}
		return nurseStr;
	}

	public static boolean isNight() {
		int hour = Integer.parseInt(DateHelper.long2DateString(
				System.currentTimeMillis(), "HH"));
		return (hour >= 22 || hour < 8);
	}

	public static String getConstellation(String dateStr) {
		String[] dates = dateStr.split("-");
		String constellation;
		// Fewer than three dash-separated parts gives null; a month or day of 0 or less gives an
		// empty string.
		if (dates.length >= 3) {
			int month = Integer.parseInt(dates[1]);
			int date = Integer.parseInt(dates[2]);
			String names = "魔羯水瓶双鱼牡羊金牛双子巨蟹狮子处女天秤天蝎射手魔羯";
			int arr[] = { 20, 19, 21, 21, 21, 22, 23, 23, 23, 23, 22, 22 };
			if (month > 0 && date > 0) {
				// Each name is two characters, and start moves back one name when the day is
				// before that month's cut-off in arr. For month 3, day 10: arr[2] is 21, so start
				// = 6 - 2 = 4, giving 双鱼. Month must be 1 to 12 for the arr lookup.
				int start = month * 2 - (date < arr[month - 1] ? 2 : 0);
				String name = names.substring(start, start + 2);
				constellation = name + "座";
			} else {
				constellation = "";
			}
		} else {
			constellation = null;
		}
		return constellation;
	}

	/** 重复模式 */
	public static String getRepeatString(int repeatMode) {
		String repeatStr = null;
		// Any mode outside 0 to 3 returns null.
		if (repeatMode == 0) {
			repeatStr = "不重复";
		} else if (repeatMode == 1) {
			repeatStr = "每周重复";
		} else if (repeatMode == 2) {
			repeatStr = "每月重复";
		} else if (repeatMode == 3) {
			repeatStr = "每年重复";
		}
		return repeatStr;
	}

	/** 系统闹铃设置动作 */
	public static void setAlarm(Context context, long dateStamp,
			int requestCode, int alarmHour) {
		// The alarm fires alarmHour hours before dateStamp, and only if that moment is still
		// ahead; past times are skipped without setting anything.
		long alarmTime = dateStamp - AppConstant.HOUR_MILLISECOND * alarmHour;
		if (System.currentTimeMillis() < alarmTime) {
			Calendar calendar;
			calendar = Calendar.getInstance();
			calendar.setTime(DateHelper.long2Date(alarmTime));
			Intent intentBroadCast = new Intent();
			intentBroadCast.putExtra("requestCode", requestCode);
			intentBroadCast.setClass(context.getApplicationContext(),
					SpecialReceiver.class);
			AlarmManager mAlarm = (AlarmManager) context
					.getApplicationContext().getSystemService(
							Context.ALARM_SERVICE);
			// With FLAG_UPDATE_CURRENT, setting again with the same requestCode replaces the
			// earlier alarm for SpecialReceiver instead of adding a second one.
			mAlarm.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					PendingIntent.getBroadcast(context.getApplicationContext(),
							requestCode, intentBroadCast,
							PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	public static long getIntervalLong(String[] delayTimes) {
		long delayTime = 3 * AppConstant.HOUR_MILLISECOND;
		if (delayTimes.length >= 2) {
			// Parts are hours then minutes: {"2","15"} gives (2*60+15)*60,000 = 8,100,000 ms;
			// fewer than two parts keep the three-hour default.
			delayTime = (Integer.parseInt(delayTimes[0])
					* AppConstant.MINUTE + Integer.parseInt(delayTimes[1]))
					* AppConstant.MINUTE_MILLISECOND;
		}
		return delayTime;
	}

	public static int[] getIntervalInt(long intervalL) {
		// Inverse of getIntervalLong: 12,600,000 gives {3, 30}. Leftover seconds are dropped.
		int[] interval = new int[] {
				(int) (intervalL / AppConstant.HOUR_MILLISECOND),
				(int) ((intervalL % AppConstant.HOUR_MILLISECOND) / AppConstant.MINUTE_MILLISECOND) };
		return interval;
	}

}
