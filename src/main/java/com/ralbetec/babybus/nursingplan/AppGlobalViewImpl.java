/*
 * Fills the framework's loading and error frames from layouts and keeps references to their text
 * and image views. initGlobalView must run first: before it, every field is null and each setter
 * would throw. Error and no-data both write to the same image and text views, so whichever setter
 * runs last decides what is shown. An empty message makes each setter fall back to a default
 * string resource.
 */
package com.ralbetec.babybus.nursingplan;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.babaybus.android.fw.GlobalView;
import com.babaybus.android.fw.helper.Helper;

/**
 * 显示全局Loading 、Error/NoData 提示界面
 */
public class AppGlobalViewImpl implements GlobalView {
    TextView text_globalLoading;

    ImageView img_globalError;
    TextView text_globalError;
    Activity act;

    public AppGlobalViewImpl(Activity act) {
        this.act = act;

    }

    @Override
    public void initGlobalView(FrameLayout loadingView, FrameLayout errorView) {

        // Each layout is inflated straight into its frame as the parent, so the later findViewById
        // calls search only that frame's children.
        act.getLayoutInflater().inflate(R.layout.view_globalloading, loadingView);
        act.getLayoutInflater().inflate(R.layout.view_globalerror, errorView);

        text_globalLoading = (TextView)loadingView.findViewById(R.id.text_globalLoading);
        img_globalError = (ImageView)errorView.findViewById(R.id.img_globalError);
        text_globalError = (TextView)errorView.findViewById(R.id.text_globalError);

    }

    @Override
    public void setLoadingInfo(String loadMsg) {
        if (Helper.isEmpty(loadMsg)) {
            text_globalLoading.setText(R.string.hint_loading);
        } else {
            text_globalLoading.setText(loadMsg);
        }
    }

    @Override
    public void beforeShowContent() {
    }

    @Override
    public void setErrorInfo(int errImgId, String errorMsg) {
        // The image is set as a background resource, so errImgId must be a drawable id.
        img_globalError.setBackgroundResource(errImgId);
        if (Helper.isEmpty(errorMsg)) {
            text_globalError.setText(R.string.hint_networkerror);
        } else {
            text_globalError.setText(errorMsg);
        }

    }

    @Override
    public void setNoDataInfo(int noDataImgId, String noDataMsg) {
        // It uses the same image view as setErrorInfo.
        img_globalError.setBackgroundResource(noDataImgId);
        if (Helper.isEmpty(noDataMsg)) {
            text_globalError.setText(R.string.hint_nodata);
        } else {
            text_globalError.setText(noDataMsg);
        }
    }
}
