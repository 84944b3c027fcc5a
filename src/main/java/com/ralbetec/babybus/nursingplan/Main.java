/*
 * Splash screen. It opens the LitePal database, waits 1500 ms through DelayTaskHelper, and then
 * opens either GuideActivity or HomeActivity.
 */
package com.ralbetec.babybus.nursingplan;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.babaybus.android.fw.DelayTask;
import com.babaybus.android.fw.helper.ApplicationHelper;
import com.babaybus.android.fw.helper.DelayTaskHelper;
import com.babaybus.android.fw.helper.NavigationHelper;
import com.ralbetec.babybus.nursingplan.base.AppActivity;
import com.ralbetec.babybus.nursingplan.home.ui.HomeActivity;
import com.ralbetec.babybus.nursingplan.main.ui.GuideActivity;

import org.litepal.tablemanager.Connector;

/**
 * 启动界面
 */

public class Main extends AppActivity {
    private final String TAG = Main.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        /**初始化数据库*/
        Connector.getDatabase();
        initializationData();
    }


    @Override
    protected void initViews() {

    }

    @Override
    protected void reload() {
        super.reload();
        // The 1500 ms delay keeps the splash on screen; only onPostExecute does any work, and the
        // other callbacks are left empty.
        DelayTaskHelper.doDelayTask(1500, new DelayTask.OnDelayExecuteListener() {
            @Override
            public void onProgressUpdate() {

            }

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                // The guide is shown only when ApplicationHelper.isFirstRun() is true. The flag is
                // then cleared, so every later launch goes to HomeActivity; both screens are
                // opened with the same fade_in and fade_out animations.
                if(ApplicationHelper.isFirstRun()) {
                    NavigationHelper.startActivity(Main.this, GuideActivity.class, null, true, R.anim.fade_in,
                            R.anim.fade_out, 0, 0);
                    ApplicationHelper.setIsFirstRun(false);
                }else {
                    NavigationHelper.startActivity(Main.this, HomeActivity.class, null, true, R.anim.fade_in,
                            R.anim.fade_out, 0, 0);
                }
            }
        });
    }

    @Override
    public void onGlobalErrorClick() {

    }

    @Override
    public void onGlobalNoDataClick() {

    }

    @Override
    protected void doBack(int keyCode, KeyEvent event) {

    }

    @Override
    protected void setResultForSwipeBack(Activity act) {

    }

}
