/*
 * Base fragment that reports page start, resume, pause and end to two analytics agents across the
 * lifecycle, and leaves the global error and no-data click callbacks empty.
 */
package com.ralbetec.babybus.nursingplan.base;

import com.babaybus.android.fw.base.BaseFragment;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class AppFragment extends BaseFragment {
    @Override
    public void onResume()
    {
        super.onResume();
        TCAgent.onResume(getActivity());
        // The page name is the runtime subclass name, so each subclass is tracked separately.
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause()
    {
        super.onPause();
        TCAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(getActivity());
    }
    @Override
    public void onGlobalErrorClick() {

    }

    @Override
    public void onGlobalNoDataClick() {

    }
}
