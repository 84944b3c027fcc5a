// Stand-in for the maker's framework: the base fragment (support-v4) whose views are built in onCreate
// and kept across detach/attach, with optional global loading/error frames.
package com.babaybus.android.fw.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.babaybus.android.fw.GlobalView;

public abstract class BaseFragment extends Fragment {

    protected Activity activity;

    /** setContentView 建立的根布局，onCreateView 返回它 */
    private View rootView;
    private View contentView;
    private GlobalView globalView;
    private FrameLayout loadingFrame;
    private FrameLayout errorFrame;
    /** 错误层显示的是“无数据” */
    private boolean showingNoData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * 在子类的 onCreate 中调用：用 Activity 的 inflater 建立界面
     */
    protected void setContentView(int layoutResId) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // 临时父布局只用来保留 xml 中的 layout 参数
        contentView = inflater.inflate(layoutResId, new FrameLayout(activity), false);
        globalView = getGlobalViewImpl();
        if (globalView == null) {
            rootView = contentView;
            return;
        }
        FrameLayout wrapper = new FrameLayout(activity);
        wrapper.addView(contentView);
        loadingFrame = new FrameLayout(activity);
        loadingFrame.setVisibility(View.GONE);
        wrapper.addView(loadingFrame, matchParent());
        errorFrame = new FrameLayout(activity);
        errorFrame.setVisibility(View.GONE);
        errorFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean noData = showingNoData;
                showContent();
                if (noData) {
                    onGlobalNoDataClick();
                } else {
                    onGlobalErrorClick();
                }
            }
        });
        wrapper.addView(errorFrame, matchParent());
        globalView.initGlobalView(loadingFrame, errorFrame);
        rootView = wrapper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        // 重新 attach 时显示同一组 View
        if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    /**
     * 子类在 onCreate 中 setContentView 之后调用
     */
    protected void initializationData() {
        getParams();
        initViews();
        reload();
    }

    protected void getParams() {
    }

    protected abstract void initViews();

    protected void reload() {
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }

    /** 返回非 null 时，界面带有全局 Loading / Error 层 */
    protected GlobalView getGlobalViewImpl() {
        return null;
    }

    public void showGlobalErrorFrame(int errImgId, String errorMsg) {
        if (globalView == null) {
            return;
        }
        globalView.setErrorInfo(errImgId, errorMsg);
        showErrorFrame(false);
    }

    public void showGlobalNoDataFrame(int noDataImgId, String noDataMsg) {
        if (globalView == null) {
            return;
        }
        globalView.setNoDataInfo(noDataImgId, noDataMsg);
        showErrorFrame(true);
    }

    public abstract void onGlobalErrorClick();

    public abstract void onGlobalNoDataClick();

    private void showErrorFrame(boolean noData) {
        showingNoData = noData;
        loadingFrame.setVisibility(View.GONE);
        contentView.setVisibility(View.INVISIBLE);
        errorFrame.setVisibility(View.VISIBLE);
    }

    /** 点击错误层后隐藏它，重新显示内容 */
    private void showContent() {
        globalView.beforeShowContent();
        errorFrame.setVisibility(View.GONE);
        loadingFrame.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }
}
