package com.ralbetec.babybus.nursingplan.base;

import com.babaybus.android.fw.base.BaseActionBarActivity;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用的全屏界面基类（启动页、引导页），子类自己实现框架的抽象方法
 */
public abstract class AppActivity extends BaseActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }
}
