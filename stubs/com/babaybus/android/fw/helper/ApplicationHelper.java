// Stand-in for the maker's framework: the first-run flag, kept in the preferences.
package com.babaybus.android.fw.helper;

public class ApplicationHelper {

    private static final String KEY_FIRST_RUN = "fw_is_first_run";

    /** 直到 setIsFirstRun(false) 之前都是 true */
    public static boolean isFirstRun() {
        return PreferencesHelper.getInstance().getBoolean(KEY_FIRST_RUN, true);
    }

    public static void setIsFirstRun(boolean isFirstRun) {
        PreferencesHelper.getInstance().putBoolean(KEY_FIRST_RUN, isFirstRun);
    }
}
