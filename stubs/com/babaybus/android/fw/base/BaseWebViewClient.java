// Stand-in for the maker's framework: a WebViewClient that opens followed links in the same WebView.
package com.babaybus.android.fw.base;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BaseWebViewClient extends WebViewClient {

    private final WebView webview;

    public BaseWebViewClient(WebView webview) {
        this.webview = webview;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        WebView target = webview != null ? webview : view;
        target.loadUrl(url);
        return true;
    }
}
