/*
 * Abstract web fragment that supplies the app's global status view and shows error or no-data
 * frames with a fixed drawable beside the given message; both frame click callbacks do nothing.
 */
package com.ralbetec.babybus.nursingplan.base;

import com.babaybus.android.fw.GlobalView;
import com.ralbetec.babybus.nursingplan.AppGlobalViewImpl;
import com.ralbetec.babybus.nursingplan.R;

public abstract class AppWebToolFragment extends BaseToolWebFragment {

    @Override
    protected GlobalView getGlobalViewImpl() {
        return new AppGlobalViewImpl(activity);
    }

    public void showGlobalErrorFrame(String errorMsg) {
        showGlobalErrorFrame(R.drawable.main_load, errorMsg);
    }

    public void showGlobalNoDataFrame(String noDataMsg) {
        showGlobalNoDataFrame(R.drawable.main_load, noDataMsg);
    }

    @Override
    public void onGlobalErrorClick() {

    }

    @Override
    public void onGlobalNoDataClick() {

    }
}
