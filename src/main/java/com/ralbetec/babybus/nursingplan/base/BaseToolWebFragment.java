/*
 * Abstract fragment hosting a WebView with JavaScript on and zoom off, plus a loading view that
 * subclasses reach through getters. onCreate sets the layout and calls initializationData;
 * initViews binds the loading view and configures the WebView. Lifecycle hooks report resume,
 * pause and page start and end to two analytics agents. setJsInterface builds a bridge object by
 * reflection and exposes it to page scripts under a given name.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.babaybus.android.fw.base.BaseFragment;
import com.babaybus.android.fw.base.BaseWebViewActivity;
import com.babaybus.android.fw.jscallback.BaseJsCallback;
import com.ralbetec.babybus.nursingplan.R;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseToolWebFragment extends BaseFragment {

    /**
     * The tag takes BaseWebViewActivity's simple name, not this class's, so this fragment logs
     * under that name.
     */
    private static final String TAG = BaseWebViewActivity.class.getSimpleName();// 调试时使用的信息
    private WebView mWebView;
    private LinearLayout ll_loading;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_tool);

        initializationData();
    }

    @Override
    protected void initViews() {
        ll_loading = findView(R.id.ll_loading);
        initWebView();
    }

    @Override
    protected void reload() {
        super.reload();
    }


    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(getActivity());
        MobclickAgent.onPageStart(getClass().getSimpleName()); //统计页面
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(getActivity());
        MobclickAgent.onPageEnd(getClass().getSimpleName()); // 保证 onPageEnd 在 onPause 之前调用
        MobclickAgent.onPause(getActivity());
    }

    public WebView getWebView() {
        return mWebView;
    }

    public LinearLayout getLoadingView() {
        return ll_loading;
    }


    /**
     * newInstance needs an accessible no-argument constructor; any failure, including a WebView
     * not yet created, is logged and no interface is added.
     */
    public void setJsInterface(Class<? extends BaseJsCallback> clas, String interfaceName) {
        try {
            BaseJsCallback jsCallBack = clas.newInstance();
            getWebView().addJavascriptInterface(jsCallBack, interfaceName);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "设置webview js callback出错！！");
        }
    }

    private void initWebView() {

        mWebView = findView(R.id.webview_basewebview);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    }


}
