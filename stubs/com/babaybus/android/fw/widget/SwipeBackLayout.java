// Stand-in for the swipe-back layout: a frame around an activity's content; dragging right from the
// left edge past a third of the width closes the activity.
package com.babaybus.android.fw.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑返回布局：从左边缘 edgeSize 以内开始向右拖动，超过宽度的三分之一时执行 onSwipeBack（设置结果并关闭界面），
 * 否则内容回到原位。
 */
public class SwipeBackLayout extends FrameLayout {

    private static final int DEFAULT_EDGE_DP = 20;

    private final Runnable onSwipeBack;
    private final int touchSlop;
    private int edgeSize;
    private boolean enable = true;

    /** 按下点在边缘内 */
    private boolean tracking;
    /** 已开始横向拖动 */
    private boolean dragging;
    private float downX;
    private float downY;

    public SwipeBackLayout(Context context, Runnable onSwipeBack) {
        super(context);
        this.onSwipeBack = onSwipeBack;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = (int) (DEFAULT_EDGE_DP * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 可以开始侧滑的左边缘宽度（px） */
    public void setEdgeSize(int px) {
        edgeSize = px;
    }

    public void setEnableGesture(boolean enable) {
        this.enable = enable;
        if (!enable) {
            reset();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                // 子 View 接收了按下事件：横向滑动超过 touchSlop 时接管
                return checkDragStart(ev);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                dragging = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                // 边缘内按下：接收后续事件
                return tracking || super.onTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    checkDragStart(ev);
                }
                if (dragging) {
                    moveContent(Math.max(0f, ev.getX() - downX));
                    return true;
                }
                return tracking;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    float dx = ev.getX() - downX;
                    reset();
                    if (dx > getSwipeWidth() / 3f) {
                        if (onSwipeBack != null) {
                            onSwipeBack.run();
                        }
                    }
                    return true;
                }
                boolean handled = tracking;
                reset();
                return handled;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return tracking;
        }
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        dragging = false;
        tracking = downX <= edgeSize;
    }

    private boolean checkDragStart(MotionEvent ev) {
        if (!tracking || dragging) {
            return dragging;
        }
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (dx > touchSlop && dx > Math.abs(dy)) {
            dragging = true;
            requestParentDisallow();
        } else if (Math.abs(dy) > touchSlop && Math.abs(dy) > dx) {
            // 纵向滑动：放弃
            tracking = false;
        }
        return dragging;
    }

    private void requestParentDisallow() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void moveContent(float x) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        if (content != null) {
            content.setTranslationX(x);
        }
    }

    private void reset() {
        tracking = false;
        dragging = false;
        moveContent(0f);
    }

    /** 还没有测量时用屏幕宽度 */
    private int getSwipeWidth() {
        int w = getWidth();
        return w > 0 ? w : getResources().getDisplayMetrics().widthPixels;
    }
}
