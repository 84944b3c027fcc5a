/*
 * Web tool screen that reads a URL from the launching intent's extras and loads it into the
 * inherited WebView on reload, saves downloads under the public Downloads directory, and finishes
 * the screen on back.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Window;

import com.babaybus.android.fw.helper.Helper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.ralbetec.babybus.nursingplan.common.AppConstant;

public class AppWebToolActivity extends BaseToolWebActivity
{

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before super.onCreate sets the content view,
        // since Android rejects window features requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        initializationData();

    }

    @Override
    protected void getParams_2() {
        super.getParams_2();
        // getExtras() is used directly, so the launching intent carries extras with the URL under
        // AppConstant.WEB_URL.
        url = getIntent().getExtras().getString(AppConstant.WEB_URL);
    }

    @Override
    protected void initViews() {
        super.initViews();

    }

    @Override
    protected void reload() {
        super.reload();
        // An empty or missing URL leaves the WebView as it was.
        if (Helper.isNotEmpty(url)) {
            getWebView().loadUrl(url);
        }
    }


    @Override
    protected String getDownloadPath() {
        return Environment.DIRECTORY_DOWNLOADS + "/" + AppConstant.DOWNLOAD_PATH;
    }

    @Override
    protected void doBack(int keyCode, KeyEvent event) {
        NavigationHelper.finish(this, 0, null);
    }

}
