// Stand-in for the maker's framework: null and emptiness checks.
package com.babaybus.android.fw.helper;

import android.database.Cursor;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class Helper {

    /**
     * null、空字符串、没有行的 Cursor、空集合/Map/数组为空；其它对象不为 null 即不空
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
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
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
