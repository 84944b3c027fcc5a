/*
 * Application entry that, on startup, turns debug logging off and loads a custom typeface from
 * assets into a shared static field, which stays null when loading fails.
 */
package com.ralbetec.babybus.nursingplan.base;

import android.graphics.Typeface;

import com.babaybus.android.fw.helper.LogHelper;

import org.litepal.LitePalApplication;

public class AppApplication extends LitePalApplication {

    public static Typeface TEXT_TYPE;

    @Override
    public void onCreate() {
        super.onCreate();
        //日志设置
        LogHelper.isDebug = false;
        init();
    }

    private void init() {
        try {
            //加载第三方字体
            TEXT_TYPE = Typeface.createFromAsset(getAssets(), "fronts/fangzheng.ttf");

        } catch (Exception e) {
            LogHelper.v("加载第三方字体失败");
            TEXT_TYPE = null;
        }
    }
}
