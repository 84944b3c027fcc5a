/*
 * Shared constants for the app: time-unit conversions in seconds and milliseconds used by the date
 * math in CommonMethod, the storage folder name, string keys and small type codes.
 */
package com.ralbetec.babybus.nursingplan.common;

public class AppConstant {
	/** app 相关日期的转换 */
	public static final int MINUTE_SECOND = 60;
	/**
	 * 60 * 60 = 3600 seconds.
	 */
	public static final int HOUR_SECOND = MINUTE_SECOND * MINUTE_SECOND;
	/**
	 * 3600 * 24 = 86,400 is computed in int and only then widened to long; YEAR_SECOND likewise
	 * counts a fixed 365 days with no leap day.
	 */
	public static final long DAY_SECOND = HOUR_SECOND * 24;
	public static final long YEAR_SECOND = DAY_SECOND * 365;

	public static final int MILLISECOND = 1000;
	public static final int MINUTE_MILLISECOND = MILLISECOND * MINUTE_SECOND;
	public static final int HOUR_MILLISECOND = MILLISECOND * HOUR_SECOND;
	/**
	 * 1000 * 86,400 = 86,400,000 milliseconds per day; the long operand makes the product long.
	 */
	public static final long DAY_MILLISECOND = MILLISECOND * DAY_SECOND;
	/**
	 * Same day length as a double, so getGapDaysFromNow divides without truncating before it
	 * rounds up.
	 */
	public static final double DAY_MILLISECOND_d = 24 * 60 * 60 * 1000;
	/**
	 * 365 days in milliseconds, the same fixed-length year as YEAR_SECOND.
	 */
	public static final long YEAR_MILLISECOND = 31536000000L;

	/**
	 * Plain counts: days per 365-day year, hours per day and minutes per hour; getIntervalLong
	 * uses MINUTE to turn hours into minutes.
	 */
	public static final int DAY = 365;
	public static final int HOUR = 24;
	public static final int MINUTE = 60;

	/** 文件夹名称 */
	public static final String DOWNLOAD_PATH = "nursingplan";

	public static final String ALARM_KEY = "alarm_key";
	public static final String RECORD_CHANGE = "record_change";
	public static final String SPECIAL_KEY = "special_key";

	/** 增加还是更新 */
	public static final int ADD_TYPE = 1;
	public static final int UPDATE_TYPE = 2;

	public static final String RECORD_DATA = "record_data";
	public static final String RECORD_YEAR = "record_year";
	public static final String ALARM_TIMEOUT = "alarm_timeout";
	public static final String ALARM_ALREADY = "alarm_already";
	public static final String ALARM_NIGHT = "alarm_night";
	public static final String ALARM_RINGTONE = "alarm_ringtone";
	public static final String ALARM_RESET = "alarm_reset";
	public static final String ALARM_TIME = "alarm_time";
	public static final String ALARM_COUNT_TIME = "alarm_count_time";
	public static final String ALARM_CONTINUE = "alarm_continue";
	public static final String ALARM_INTERVAL = "alarm_interval";
	public static final String ALARM_XIAOMI = "alarm_xiaomi";
	public static final String SPECIAL_DAY_ID = "special_day_id";
	public static final String SPECIAL_ALARM_TIME = "special_alarm_time";
	public static final String SPECIAL_ALARM_INFO = "special_alarm_info";
	public static final String SPECIAL_TYPE = "special_type";

	public static final int NULL_GAP_DAY = -80000;

	public static String DOWNLOAD_ID = "download_id";
	public static String DOWNLOAD_PACKAGE = "download_package";
	public static String DOWNLOAD_INFO = "download_info";
	/** webview的中的标题 */
	public static String WEB_TITLE = "web_title";
	public static String WEB_URL = "web_url";
	/** 应用列表服务器，js 接口只对它的 https 页面开放 */
	public static final String APP_SERVICE_HOST = "app-services.example";

}
