// Stand-in for the maker's framework: press back twice within 2 s to leave the activity.
package com.babaybus.android.fw.helper;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

public class DoubleClickExitHelper {

    private static final long EXIT_INTERVAL = 2000;

    private final Activity activity;
    /** 第一次按返回键的时间，0 表示没有 */
    private long firstPressTime;
    private Toast toast;

    public DoubleClickExitHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * 第一次按返回键提示，2000 ms 内再按一次关闭界面
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (firstPressTime != 0 && now - firstPressTime < EXIT_INTERVAL) {
            firstPressTime = 0;
            if (toast != null) {
                toast.cancel();
            }
            activity.finish();
        } else {
            firstPressTime = now;
            toast = Toast.makeText(activity, "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.show();
        }
        return true;
    }
}
