// Stand-in for the maker's framework: a WebChromeClient that shows the page's title as the activity's title.
package com.babaybus.android.fw.base;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class BaseWebChromeClient extends WebChromeClient {

    private final Activity activity;

    public BaseWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (activity != null && title != null && !activity.isFinishing()) {
            activity.setTitle(title);
        }
    }
}
