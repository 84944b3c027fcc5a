/*
 * Base activity that fills in three BaseActionBarActivity callbacks for screens that do not use
 * them: both global page clicks do nothing, and a swipe back sets RESULT_CANCELED.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.app.Activity;

import com.babaybus.android.fw.base.BaseActionBarActivity;

/**
 * 应用的普通界面基类：补上子类不需要的回调
 */
public abstract class AppActionBarActivity extends BaseActionBarActivity {

    /**
     * 界面没有全局错误页，点击无需处理
     */
    @Override
    public void onGlobalErrorClick() {
    }

    /**
     * 界面没有全局无数据页，点击无需处理
     */
    @Override
    public void onGlobalNoDataClick() {
    }

    /**
     * 滑动返回等同于返回键：结果为取消
     */
    @Override
    protected void setResultForSwipeBack(Activity act) {
        act.setResult(Activity.RESULT_CANCELED);
    }
}
