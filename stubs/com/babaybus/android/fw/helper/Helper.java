// Stand-in for the maker's framework: null and emptiness checks.
package com.babaybus.android.fw.helper;

import android.database.Cursor;

public class Helper {

    /**
     * null、空字符串、没有行的 Cursor 为空；其它对象不为 null 即不空
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Cursor) {
            return ((Cursor) obj).getCount() == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isNull(Object obj) {
        return obj == null;
    }

    public static boolean isNotNull(Object obj) {
        return obj != null;
    }
}
