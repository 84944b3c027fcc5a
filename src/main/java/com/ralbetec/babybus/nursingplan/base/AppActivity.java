package com.ralbetec.babybus.nursingplan.base;

import com.babaybus.android.fw.base.BaseActionBarActivity;

/**
 * 应用的全屏界面基类（启动页、引导页），子类自己实现框架的抽象方法
 */
public abstract class AppActivity extends BaseActionBarActivity {
}
