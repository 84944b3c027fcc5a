// Stand-in for the maker's framework: a click listener that ignores a repeated tap within 500 ms.
package com.babaybus.android.fw.click;

import android.os.SystemClock;
import android.view.View;

public abstract class OnClickListener4Activity implements View.OnClickListener {

    private static final long REPEAT_INTERVAL = 500;

    private final RepeatClick repeatClick;

    public OnClickListener4Activity(RepeatClick repeatClick) {
        this.repeatClick = repeatClick;
    }

    @Override
    public void onClick(View v) {
        if (repeatClick != null) {
            long now = SystemClock.uptimeMillis();
            long last = repeatClick.getLastClickTime();
            // 距上次点击不到 500 ms：忽略
            if (last != 0 && now >= last && now - last < REPEAT_INTERVAL) {
                return;
            }
            repeatClick.setLastClickTime(now);
        }
        doClick(v);
    }

    public abstract void doClick(View v);
}
