// Stand-in for the maker's framework: date formatting and parsing (default locale and time zone).
package com.babaybus.android.fw.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

    /** seconds 为秒 */
    public static String changeTimeStamp(String format, long seconds) {
        return new SimpleDateFormat(format).format(new Date(seconds * 1000L));
    }

    /** millis 为毫秒 */
    public static String long2DateString(long millis, String format) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    public static Date long2Date(long millis) {
        return new Date(millis);
    }

    /** 返回毫秒，不能解析时返回 0 */
    public static long dateString2Long(String date, String format) {
        Date d = string2Date(date, format);
        return d == null ? 0 : d.getTime();
    }

    /** 不能解析时返回 null */
    public static Date string2Date(String date, String format) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(format).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** date 为 null 时返回 "" */
    public static String date2String(Date date, String format) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(format).format(date);
    }
}
