// Stand-in for the maker's framework: keeps the time of the last accepted tap (for OnClickListener4Activity).
package com.babaybus.android.fw.click;

public interface RepeatClick {

    /** 上次有效点击的时间（SystemClock.uptimeMillis），0 表示还没有点击 */
    long getLastClickTime();

    void setLastClickTime(long time);
}
