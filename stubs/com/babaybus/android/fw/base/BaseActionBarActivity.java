// Stand-in for the maker's framework: the base activity (support-v4 FragmentActivity) with the set-up
// order, back handling, action bar title and swipe-back around the content view.
package com.babaybus.android.fw.base;

import android.app.ActionBar;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.FragmentActivity;

import com.babaybus.android.fw.click.RepeatClick;
import com.babaybus.android.fw.widget.SwipeBackLayout;

public abstract class BaseActionBarActivity extends FragmentActivity implements RepeatClick {

    private SwipeBackLayout swipeBackLayout;
    private long lastClickTime;

    /**
     * 子类在 onCreate 中 setContentView 之后调用
     */
    protected void initializationData() {
        getParams_2();
        initActionBar();
        initViews();
        reload();
    }

    /** 取得传入的参数 */
    protected void getParams_2() {
    }

    protected void initActionBar() {
        if (!hasTitle()) {
            hideActionBar();
        }
    }

    protected abstract void initViews();

    /** 加载数据 */
    protected void reload() {
    }

    protected boolean hasTitle() {
        return true;
    }

    protected void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    /** 设置标题，左上角返回（调用 doBack），并打开侧滑返回 */
    protected void setTitleAsUpAndSwipeBackEnable(int titleResId) {
        setTitle(titleResId);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(titleResId);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setSwipeBackEnable(true);
    }

    /** 返回键和标题栏返回 */
    protected abstract void doBack(int keyCode, KeyEvent event);

    /** 侧滑关闭界面之前调用，用于设置返回结果 */
    protected abstract void setResultForSwipeBack(Activity act);

    public abstract void onGlobalErrorClick();

    public abstract void onGlobalNoDataClick();

    public SwipeBackLayout getSwipeBackLayout() {
        if (swipeBackLayout == null) {
            swipeBackLayout = new SwipeBackLayout(this, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        setResultForSwipeBack(BaseActionBarActivity.this);
                        finish();
                    }
                }
            });
        }
        return swipeBackLayout;
    }

    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        return (T) super.findViewById(id);
    }

    /**
     * 返回 View（不是泛型）：调用处直接作为参数传给重载方法时（如 PopupWindow.showAtLocation）不会产生歧义
     */
    @Override
    @SuppressWarnings("unchecked")
    public View findViewById(int id) {
        return super.findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        SwipeBackLayout layout = getSwipeBackLayout();
        View view = getLayoutInflater().inflate(layoutResID, layout, false);
        setContentView(view, view.getLayoutParams());
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        SwipeBackLayout layout = getSwipeBackLayout();
        layout.removeAllViews();
        if (layout.getParent() instanceof ViewGroup) {
            ((ViewGroup) layout.getParent()).removeView(layout);
        }
        if (params == null) {
            layout.addView(view);
        } else {
            layout.addView(view, params);
        }
        super.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doBack(keyCode, event);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            doBack(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public long getLastClickTime() {
        return lastClickTime;
    }

    @Override
    public void setLastClickTime(long time) {
        lastClickTime = time;
    }
}
