/*
 * Wraps the children declared inside it with a full-size overlay that holds a progress bar and a
 * message line. The overlay is created in the constructor, so it is child 0 until onFinishInflate
 * moves it to the end of the child list, where it draws on top; every other child counts as
 * content. showLoading(true), showFailed and showEmpty all go through showState, which hides the
 * content and shows the overlay with either the spinner or the text. showLoading(false) reverses
 * that and hides the whole layout when there is no content.
 */
package com.galleno.imagechooser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载状态布局：加载中显示进度条，失败或无数据时显示提示文字。
 * 在布局中写在它里面的子视图（内容）只在加载结束后显示；没有内容子视图时，加载结束后整个布局隐藏。
 */
public class LoadingLayout extends FrameLayout {

    // 状态视图（进度条 + 提示文字）
    private LinearLayout mStateView;
    private ProgressBar mProgressBar;
    private TextView mMessageView;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mStateView = new LinearLayout(context);
        mStateView.setOrientation(LinearLayout.VERTICAL);
        mStateView.setGravity(Gravity.CENTER);
        // 状态显示时挡住下面的点击
        mStateView.setClickable(true);

        mProgressBar = new ProgressBar(context);
        mStateView.addView(mProgressBar, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        mMessageView = new TextView(context);
        mMessageView.setGravity(Gravity.CENTER);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mMessageView.setTextColor(0xFF666666);
        // 16dp of padding on each side, for example 48 px at a density of 3.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        mMessageView.setPadding(padding, padding, padding, padding);
        mStateView.addView(mMessageView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        addView(mStateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Hidden until a state method runs, so the inflated content shows normally at first.
        mStateView.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // 布局中的子视图加在后面，状态视图放到最上层
        mStateView.bringToFront();
    }

    /**
     * 显示或结束加载状态
     */
    public void showLoading(boolean isLoading) {
        if (isLoading) {
            showState(true, null);
        } else {
            mStateView.setVisibility(View.GONE);
            setContentVisibility(View.VISIBLE);
            // When the overlay is the only child there is nothing left to show once loading ends,
            // so the whole layout is hidden.
            setVisibility(hasContent() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示加载失败信息
     */
    public void showFailed(String message) {
        // Same display as showEmpty; the two differ only in name.
        showState(false, message);
    }

    /**
     * 显示无数据信息
     */
    public void showEmpty(String message) {
        showState(false, message);
    }

    private void showState(boolean isLoading, String message) {
        // Made visible first because an earlier showLoading(false) may have hidden the whole
        // layout.
        setVisibility(View.VISIBLE);
        setContentVisibility(View.GONE);
        mProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // A null message leaves the text empty, because TextView treats null text as empty.
        mMessageView.setText(message);
        mMessageView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        mStateView.setVisibility(View.VISIBLE);
    }

    private boolean hasContent() {
        // The overlay is always one of the children, so content exists only when there is more
        // than one.
        return getChildCount() > 1;
    }

    private void setContentVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Every child except the overlay is treated as content, whatever its position.
            if (child != mStateView) {
                child.setVisibility(visibility);
            }
        }
    }
}
