// Stand-in for the maker's framework: verbose logging switched by isDebug.
package com.babaybus.android.fw.helper;

import android.util.Log;

public class LogHelper {

    private static final String TAG = "LogHelper";

    public static boolean isDebug = false;

    public static void v(String msg) {
        if (isDebug) {
            Log.v(TAG, String.valueOf(msg));
        }
    }
}
