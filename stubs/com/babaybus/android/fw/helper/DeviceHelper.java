// Stand-in for the maker's framework: screen size and device brand.
package com.babaybus.android.fw.helper;

import android.os.Build;

public class DeviceHelper {

    /** 屏幕宽度（px） */
    public static int getScreenWidth() {
        return AppContext.get().getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度（px） */
    public static int getScreenHeight() {
        return AppContext.get().getResources().getDisplayMetrics().heightPixels;
    }

    /** Build.BRAND 或 MANUFACTURER 是否为 brand（不分大小写） */
    public static boolean isBrand(String brand) {
        if (brand == null) {
            return false;
        }
        return brand.equalsIgnoreCase(Build.BRAND) || brand.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
