// Stand-in for the maker's framework: the global loading / error / no-data views a page fills in.
package com.babaybus.android.fw;

import android.widget.FrameLayout;

/**
 * 全局 Loading、Error/NoData 界面
 */
public interface GlobalView {

    /** 在两个容器中放入自己的界面 */
    void initGlobalView(FrameLayout loadingView, FrameLayout errorView);

    void setLoadingInfo(String loadMsg);

    /** 内容重新显示之前调用 */
    void beforeShowContent();

    void setErrorInfo(int errImgId, String errorMsg);

    void setNoDataInfo(int noDataImgId, String noDataMsg);
}
